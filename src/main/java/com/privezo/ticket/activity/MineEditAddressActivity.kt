/*
 * Lets the user edit their saved address. It reads a serialized User from the "user" intent extra,
 * fetches that user's address asynchronously, fills the form and keeps the result in exist.
 * Tapping the region text opens a BottomDialog, and the region picked there is written into toSave
 * through onAddressSelected. Saving copies the text fields into toSave, falls back to the region
 * names in exist when no region was picked, and posts the address. onCreate must call setupView
 * before setListener and fillData, because both dereference the view fields with !!.
 */
package com.privezo.ticket.activity

import android.util.Log
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import chihane.jdaddressselector.BottomDialog
import chihane.jdaddressselector.OnAddressSelectedListener
import chihane.jdaddressselector.model.City
import chihane.jdaddressselector.model.County
import chihane.jdaddressselector.model.Province
import chihane.jdaddressselector.model.Street

import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.base.model.GeneralResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Address
import com.privezo.ticket.model.User

import retrofit2.Call
import retrofit2.Response

/**
 * Implements OnAddressSelectedListener so that this activity itself receives the region picked in
 * BottomDialog.
 */
public class MineEditAddressActivity : BaseActivity(), OnAddressSelectedListener {

    /**
     * Filled in by region picks and by the save click. It is one instance for the life of the
     * activity, so a second save resends the values left from the first.
     */
    private val toSave: Address = Address()
    /**
     * Stays null until the address request answers, and also stays null if the response carries no
     * value.
     */
    private var exist: Address? = null
    private var address_p_c: TextView? = null
    private var address_name: EditText? = null
    private var address_tel: EditText? = null
    private var address_desc: EditText? = null
    private var mine_edit_back: LinearLayout? = null
    private var save: Button? = null

    /**
     * Replaced on every tap of the region text, so onAddressSelected dismisses only the latest
     * dialog.
     */
    private var dialog: BottomDialog? = null

    /**
     * Without a "user" extra nothing can be loaded, so the screen shows a toast and closes.
     * Otherwise the form is filled later, inside the Retrofit callback.
     */
    override fun fillData() {
        val bundle = this.getIntent().getExtras()
        if (bundle != null && bundle.getSerializable("user") != null) {
            val user = bundle.getSerializable("user") as User;
            HttpControl.getInstance(this).getAddressByUserId(user.id).enqueue(object : retrofit2.Callback<GeneralResult<Address>> {
                override fun onFailure(c: Call<GeneralResult<Address>>, t: Throwable) {
                    Log.e("onFailure", t.message, t)
                    showToast("访问数据出错")
                }

                override fun onResponse(c: Call<GeneralResult<Address>>, response: Response<GeneralResult<Address>>) {
                    if (isHttpFailed(response)) {
                        showToast("访问数据出错")
                    } else {
                        // A null value leaves the form blank. Inside run, name, tel and the other
                        // names refer to the loaded Address.
                        response.body()!!.value?.run {
                            exist = this
                            address_name!!.setText(name)
                            // Setting the selection to the text length puts the cursor after the
                            // loaded text.
                            address_name!!.setSelection(name.length)
                            address_tel!!.setText(tel)
                            address_tel!!.setSelection(tel.length)
                            // Each missing region part becomes an empty string. For example,
                            // province "A" with nothing else shows "A" followed by three spaces.
                            address_p_c!!.setText((province ?: "") + " " + (city ?: "") + " " + (country ?: "") + " " + (street ?: ""))
                            address_desc!!.setText(address)
                            address_desc!!.setSelection(address.length)
                        }
                    }
                }

            })
        } else {
            showToast("获取数据失败")
            finish()
        }
    }

    /**
     * A level is stored only when it is present and its name is non-null, while a street only
     * needs to be present. Each id is widened to Long for the Address fields.
     */
    override fun onAddressSelected(province: Province?, city: City?, county: County?, street: Street?) {
        if (province != null && province.name != null) {
            toSave.provinceId = province.id.toLong()
            toSave.province = province.name
        }
        if (city != null && city.name != null) {
            toSave.cityId = city.id.toLong()
            toSave.city = city.name
        }
        if (county != null && county.name != null) {
            toSave.countryId = county.id.toLong()
            toSave.country = county.name
        }
        if (street != null) {
            toSave.streetId = street.id.toLong()
            toSave.street = street.name
        }
        // Only the street part is optional here and falls back to an empty string.
        address_p_c!!.setText(province!!.name + " " + city!!.name + " " + county!!.name +" "+ (street?.name?:""))
        dialog!!.dismiss()
    }

    /**
     * Views are bound first, then listeners are attached, then data is loaded, because the later
     * steps use the bound views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_edit_address)
        setupView()
        setListener()
        fillData()
    }


    /**
     * MobclickAgent.onPause pairs with the onResume call below for each visible period of this
     * activity.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

    }

    override fun setListener() {
        mine_edit_back!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@MineEditAddressActivity.finish()
            }

        })

        address_p_c!!.setOnClickListener {
            // A new dialog is built on each tap, with this activity as the selection listener.
            dialog = BottomDialog(this@MineEditAddressActivity)
            dialog!!.setOnAddressSelectedListener(this@MineEditAddressActivity)
            dialog!!.show()
        }

        // The form text always overwrites toSave. The region stays as picked, or falls back to
        // exist.
        save!!.setOnClickListener {
            toSave.name = address_name!!.text.toString()
            toSave.tel= address_tel!!.text.toString()
            toSave.address = address_desc!!.text.toString()
            // no new region was picked: keep the existing one
            if(toSave.province==null){
                toSave.province = exist?.province
                toSave.country = exist?.country
                toSave.city = exist?.city
                toSave.street = exist?.street
            }
            // The activity closes only on a successful response, so after a failure the user can
            // retry with the same form.
            HttpControl.getInstance(this).saveAddress(toSave).enqueue(object : retrofit2.Callback<BaseResult> {
                override fun onFailure(c: Call<BaseResult>, t: Throwable) {
                    Log.e("onFailure", t.message, t)
                    showToast("修改失败")
                }

                override fun onResponse(c: Call<BaseResult>, response: Response<BaseResult>) {
                    if (isHttpFailed(response)) {
                        showToast("修改失败")
                    } else {
                        showToast("修改成功")
                        finish()
                    }
                }

            })
        }

    }




    /**
     * Binds the widgets from R.layout.mine_edit_address, which onCreate sets just before this
     * call.
     */
    override fun setupView() {
        this.mine_edit_back = findViewById(R.id.mine_edit_back) as LinearLayout
        this.address_name = findViewById(R.id.address_name) as EditText
        this.address_tel = findViewById(R.id.address_tel) as EditText
        this.address_desc = findViewById(R.id.address_desc) as EditText
        this.address_p_c = findViewById(R.id.address_p_c) as TextView
        this.save = findViewById(R.id.save) as Button
    }

}
