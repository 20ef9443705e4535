/*
 * Shows a contact screen whose text is loaded from the server's "weChat" system parameter.
 * onCreate looks up the views first, then wires the back control, then starts the request. Both
 * later steps dereference the looked-up fields with !!, so that order is required. Pause and
 * resume are forwarded to MobclickAgent so the analytics library can track the screen.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.model.GeneralResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.SystemPara

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MineLinkActivity : BaseActivity() {
    private var link_weChat: TextView? = null
    private var stock_buy_back: LinearLayout? = null

    override fun fillData() {
        // The parameter's value is appended to a fixed label in the TextView. Both an HTTP error
        // and a network failure show the same toast.
        HttpControl.getInstance(this).getSystemPara("weChat").enqueue(object : Callback<GeneralResult<SystemPara>> {
            override fun onResponse(c: Call<GeneralResult<SystemPara>>, response: Response<GeneralResult<SystemPara>>) {
                if (isHttpFailed(response)) {
                    showToast("访问数据出错")
                    return
                }
                val sysPara = response.body()!!.value
                link_weChat!!.text = "客服微信：" + sysPara.value
            }

            override fun onFailure(c: Call<GeneralResult<SystemPara>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                showToast("访问数据出错")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_link)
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
        // The back control just finishes this activity and returns to the previous screen.
        stock_buy_back!!.setOnClickListener {
            finish()
        }
    }

    override fun setupView() {
        link_weChat = findViewById(R.id.link_weChat) as TextView
        stock_buy_back = findViewById(com.privezo.ticket.R.id.stock_buy_back) as LinearLayout
    }
}
