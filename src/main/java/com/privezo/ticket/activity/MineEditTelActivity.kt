/*
 * Binds a phone number to the user after an SMS check. The number box is pre-filled from the
 * "user" extra, and both buttons read the box text at click time. The send button asks the server
 * to text a code to that number; if the body reports success, TimeCountUtil runs a 60-second
 * countdown on the same button. The bind button needs a non-empty code, sends number and code to
 * boundTel, and closes the screen on success. Both requests handle an HTTP error, which shows a
 * fixed toast, apart from a body whose isSuccess is false, which shows the server's message.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import com.privezo.ticket.util.StringUtils
import com.privezo.ticket.util.TimeCountUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MineEditTelActivity : BaseActivity() {

    private lateinit var mine_edit_back: LinearLayout
    lateinit var mine_tel: EditText
    lateinit var mine_verify_code: EditText
    private lateinit var bound: Button
    lateinit var verify_send: Button
    /**
     * Read from the extras only to pre-fill the number box. The requests send the box text, not
     * this value.
     */
    private lateinit var user: User

    /**
     * Finishes with a toast if no user was passed. Otherwise it shows the current number with the
     * cursor after its last digit, and leaves the box empty when tel is null.
     */
    override fun fillData() {
        val bundle = intent.extras
        if (bundle == null || bundle.getSerializable("user") == null) {
            showToast("获取数据失败")
            finish()
        } else {
            user = bundle.getSerializable("user") as User
            if (user.tel != null) {
                mine_tel.setText(user.tel)
                mine_tel.setSelection(user.tel.length)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_edit_tel)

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
        mine_edit_back.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        // The number goes to the server exactly as typed; no format check happens on this side.
        verify_send.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                HttpControl.getInstance(this@MineEditTelActivity)
                        .sendMessageForBound(mine_tel.text.toString())
                        .enqueue(object : Callback<BaseResult> {
                            override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
                                if (isHttpFailed(response)) {
                                    showToast("访问数据出错")
                                } else {
                                    if (response.body()!!.isSuccess) {
                                        // Countdown of 1000 * 60 = 60000 ms, ticking every 1000 ms
                                        // (60 ticks), shown on verify_send. It starts only after
                                        // the server confirms the code was sent.
                                        TimeCountUtil(this@MineEditTelActivity,
                                                (1000 * 60).toLong(), 1000, verify_send).start()
                                    } else {
                                        showToast(response.body()!!.message)
                                    }
                                }
                            }

                            override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                                Log.e("onFailure", t.message, t)
                                showToast("访问数据出错")
                            }

                        })
            }
        })


        bound.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Only an empty code is rejected locally; whether the code is right is decided by
                // boundTel on the server.
                if (StringUtils.isEmpty(mine_verify_code.text.toString())) {
                    showToast("验证码不能为空")
                } else {
                    HttpControl.getInstance(this@MineEditTelActivity)
                            .boundTel(mine_tel.text.toString(), mine_verify_code.text.toString())
                            .enqueue(object : Callback<BaseResult> {
                                override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
                                    if (isHttpFailed(response)) {
                                        showToast("访问数据出错")
                                    } else {
                                        // A well-formed reply can still refuse the binding, for
                                        // example over a wrong code. The server's message is then
                                        // shown and the screen stays open.
                                        if (response.body()!!.isSuccess) {
                                            showToast("绑定成功")
                                            finish()
                                        } else {
                                            showToast(response.body()!!.message)
                                        }
                                    }
                                }

                                override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                                    Log.e("onFailure", t.message, t)
                                    showToast("访问数据出错")
                                }

                            })
                }
            }

        })
    }

    /**
     * Must run before setListener and fillData, which use these lateinit views.
     */
    override fun setupView() {
        mine_edit_back = findViewById(R.id.mine_edit_back) as LinearLayout
        mine_tel = findViewById(com.privezo.ticket.R.id.mine_tel) as EditText
        mine_verify_code = findViewById(R.id.mine_verify_code) as EditText
        bound = findViewById(R.id.bound) as Button
        verify_send = findViewById(R.id.verify_send) as Button
    }
}
