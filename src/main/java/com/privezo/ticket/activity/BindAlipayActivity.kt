/*
 * Lets the user edit the Alipay account and real name of a User passed in through intent extras,
 * then saves them to the server. onCreate calls fillData to load the user, setupView to prefill
 * both fields, then setListener to wire the buttons. Saving changes the held User and sends it
 * through HttpControl's editUser. A failed response whose message matches the already-bound text
 * reveals a notice card, which the iSee button hides again.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.apkfuns.logutils.LogUtils
import com.privezo.ticket.R
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import org.jetbrains.anko.sdk25.coroutines.onClick
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BindAlipayActivity : BaseActivity() {

    /**
     * Set by fillData from the extras; while it is null, the ?. calls below do nothing.
     */
    private var user: User? = null

    override fun fillData() {
        val data = intent.extras
        // Both a "user" serializable and a "field" string must be present; otherwise the screen
        // shows an error toast and closes.
        if (data == null || data.getSerializable("user") == null || data.getString("field") == null) {
            showToast("获取数据失败")
            finish()
            return
        }
        user = data.getSerializable("user") as User
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_alipay)
        fillData()
        setupView()
        setListener()
    }

    override fun setListener() {
        findViewById<LinearLayout>(R.id.back).onClick {
            finish()
        }

        findViewById<TextView>(R.id.iSee).onClick {
            val notifyHavenBind = findViewById<CardView>(R.id.notifyHavenBind)
            notifyHavenBind.visibility = View.GONE
        }

        findViewById<Button>(R.id.save).onClick {
            // Both inputs must be non-empty before any request. The account is checked first, so
            // when both are blank only the account toast shows.
            if (findViewById<EditText>(R.id.alipayAccount).text.isNullOrEmpty()) {
                showToast("请输入账号")
            } else if (findViewById<EditText>(R.id.realName).text.isNullOrEmpty()) {
                showToast("请输入真实姓名")
            } else {
                // The inputs are written into the held User before sending, so that object stays
                // changed even if the request fails.
                user?.alipay = findViewById<EditText>(R.id.alipayAccount).text.toString()
                user?.name = findViewById<EditText>(R.id.realName).text.toString()
                HttpControl.getInstance(this@BindAlipayActivity).editUser(user)
                        .enqueue(object : Callback<BaseResult> {
                            override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                                LogUtils.e(t.message)
                                showToast("修改失败")
                            }

                            override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
                                // On success the screen closes; otherwise the failure toast shows
                                // whether or not the bound notice appears.
                                if (!BaseActivity.isHttpFailed(response)) {
                                    showToast("修改成功")
                                    finish()
                                } else {
                                    // Show the hint that this Alipay account is already bound to another user
                                    if ("该支付宝已被绑定" == response.body()?.message) {
                                        val notifyHavenBind = findViewById<CardView>(R.id.notifyHavenBind)
                                        notifyHavenBind.visibility = View.VISIBLE
                                    }
                                    showToast("修改失败")
                                }

                            }
                        })
            }

        }

    }

    override fun setupView() {
        // A null account or name leaves the field empty.
        findViewById<EditText>(R.id.alipayAccount).setText(user?.alipay)
        findViewById<EditText>(R.id.realName).setText(user?.name)
    }

}
