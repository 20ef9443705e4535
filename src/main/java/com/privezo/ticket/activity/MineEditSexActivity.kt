/*
 * Lets the user change the sex stored on their account. It reads a serialized User from the "user"
 * intent extra, selects the matching radio button, and on a tap of edit sends a new User carrying
 * only that id and the chosen sex through editUser. The activity closes when the server accepts
 * the change. As in onCreate, setupView must run before setListener and fillData, because those
 * dereference the bound views with !!.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User

import retrofit2.Call
import retrofit2.Response

public class MineEditSexActivity : BaseActivity() {


    private var user: User? = null
    private var sex: RadioGroup? = null
    private var edit: TextView? = null
    private var mine_edit_back: LinearLayout? = null

    override fun fillData() {
        val bundle = this.getIntent().getExtras()
        if (bundle != null && bundle.getSerializable("user") != null) {
            user = bundle.getSerializable("user") as User
            // btnMan is the default. A sex of 1 keeps it, any other non-null value selects
            // btnWoman, and null leaves the default.
            sex!!.check(R.id.btnMan)
            if(user!!.sex!=null) {
                if(user!!.sex==1) {
                    sex!!.check(R.id.btnMan)
                }else{
                    sex!!.check(R.id.btnWoman)
                }
            }
        } else {
            showToast("获取数据失败")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_edit_sex)
        setupView()
        setListener()
        fillData()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

    }

    override fun setListener() {

        this.mine_edit_back!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@MineEditSexActivity.finish()
            }

        })

       this.sex!!.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
           override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
               findViewById(checkedId) as RadioButton
           }
       })



        this.edit!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Only id and sex are set on the update object sent to the server.
                val update = User()
                update.id = user!!.id;
                // The loop walks the group's children, skipping index 1, and takes the first
                // checked RadioButton. A label equal to "男" gives 1 and anything else gives 2. If
                // no button is checked, sex keeps whatever User() starts with.
                for (i in 0..sex!!.childCount - 1) {
                    if (1 != i) {
                        val cb = sex!!.getChildAt(i) as RadioButton
                        if (cb.isChecked()) {
                            update.sex = if (cb.text.toString() == "男") 1 else 2
                            break
                        }
                    }
                }
                // The activity finishes only on success. A failure shows a toast and keeps the
                // screen open.
                HttpControl.getInstance(this@MineEditSexActivity).editUser(update).enqueue(object : retrofit2.Callback<BaseResult> {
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
        })

    }



    /**
     * Binds the widgets from R.layout.mine_edit_sex, which onCreate sets just before this call.
     */
    override fun setupView() {
        this.mine_edit_back = findViewById(R.id.mine_edit_back) as LinearLayout
        this.edit = findViewById(R.id.edit) as TextView
        this.sex = findViewById(R.id.sex) as RadioGroup
    }



}
