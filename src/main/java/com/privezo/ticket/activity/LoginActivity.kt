/*
 * Signs the user in through the Taobao account SDK, then exchanges that session for the app's own
 * token. The login button opens the SDK's login UI. On success, the session's nickname, open id
 * and avatar are sent with device details to thirdLogin, and the returned token is stored before
 * the screen closes. onActivityResult hands results to the SDK's CallbackContext.
 */
package com.privezo.ticket.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.ali.auth.third.ui.context.CallbackContext
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback
import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.mi.MiPushRegister
import com.privezo.ticket.model.User
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

/**
 * 登录界面
 */
class LoginActivity : BaseActivity() {
    private var mine_login_back: LinearLayout? = null
    private var tb_login: Button? = null
    /**
     * Kept as a field so the success callback can read the session from the same instance that
     * showed the login.
     */
    var alibcLogin: AlibcLogin? = null
    override fun setupView() {
        mine_login_back = this.findViewById(R.id.mine_login_back) as LinearLayout
        tb_login = this.findViewById(R.id.tb_login) as Button
    }

    override fun setListener() {
        // Leaving without logging in resets HomeActivity.index to 0, the same as the back key in
        // onBackPressed.
        mine_login_back!!.setOnClickListener {
            HomeActivity.index = 0
            finish()
        }
        tb_login!!.setOnClickListener {
            view: View? -> login(view!!)
        }
    }

    override fun fillData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)
        setupView()
        setListener()
    }

    override fun onResume() {
        // The analytics onResume and onPause calls are paired so the agent sees each visit to this
        // page start and end.
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onBackPressed() {
        HomeActivity.index = 0
        finish()
    }

    fun login(view: View) {
        // This progress dialog stays up until the SDK reports failure or the server login result
        // arrives.
        val dialog = ProgressDialog.show(this, "正在登录", "请稍候")
        alibcLogin = AlibcLogin.getInstance()
        alibcLogin!!.showLogin(this, object : AlibcLoginCallback {
            override fun onFailure(code: Int, msg: String) {
                Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_LONG).show()
                dialog.dismiss()
            }

            override fun onSuccess() {
                val session = alibcLogin!!.session
                val user = User()
                user.nickName= session.nick
                user.tbThirdId = session.openId
                user.avatar = session.avatarUrl
                user.source = "taobao"
                user.applicationId = "com.privezo.quanke"
                user.pushToken = BaseActivity.getSharePreference(this@LoginActivity,"pushToken")
                Log.i("pushToken", user.pushToken)
                // Xiaomi devices report "xiaomi-" plus the model; other devices report brand and
                // model joined by a hyphen.
                if (MiPushRegister.checkDevice(this@LoginActivity)) {
                    user.lastLoginDevice = "xiaomi" + "-" + Build.MODEL
                } else {
                    user.lastLoginDevice = Build.BRAND + "-" + Build.MODEL
                }
                api().thirdLogin(user).execute {
                    val token = it.value
                    setSharePreference("token", token)
                    setSharePreference("isThird", "true")
                    dialog.dismiss()
                    finish()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result goes to the SDK's CallbackContext so its login flow receives it;
        // super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data)
    }

}
