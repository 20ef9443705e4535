/*
 * Abstract base for the app's activities. It registers each instance with BaseActivityManager in
 * onCreate and removes it in onDestroy, reports pause and resume to analytics, and leaves view
 * setup, listeners and data loading to subclasses. The companion object holds static helpers for
 * shared preferences, WebView cookies, checking Retrofit responses, login state and device
 * registration, so code without an activity instance can use them with a Context.
 */
package com.privezo.ticket.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.ListView
import android.widget.Toast
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.BaseActivityManager
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Once
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.prefs
import retrofit2.Response
import java.io.IOException

abstract class BaseActivity : Activity() {

    /**
     * Subclasses find their views here; AboutUsActivity calls it before setListener and fillData.
     */
    abstract fun setupView()

    abstract fun setListener()

    abstract fun fillData()

    protected val once = Once()

    protected val isLoggedIn: Boolean
        get() = isLoggedIn(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this activity so quitApplication can later finish it together with the others.
        BaseActivityManager.getInstance().pushActivity(this)
        //统计应用启动数据
        PushAgent.getInstance(this).onAppStart()
    }
    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the entry added in onCreate so the manager stops holding this activity.
        BaseActivityManager.getInstance().popActivity(this)
    }

    fun getSharePreference(name: String): String {
        return getSharePreference(this, name)
    }

    fun setSharePreference(name: String, value: String) {

        setSharePreference(this, name, value)
    }

    fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * The same url is used for the title link, the shared link and the site address; ShareSDK is
     * initialized again on every call.
     */
    fun showShare(context: Context, text: String, title: String, url: String, imgUrl: String) {

        // 初始化ShareSDK应用
        ShareSDK.initSDK(context)

        val oks = OnekeyShare()
        oks.disableSSOWhenAuthorize()
        // title标题
        oks.setTitle(title)
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url)
        // text是分享文本
        oks.setText(text)
        // imageUrl是图片的网络路径
        oks.setImageUrl(imgUrl)
        // url链接
        oks.setUrl(url)
        // comment是对这条分享的评论
        oks.setComment("我是测试评论文本")
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name))
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url)

        oks.show(context)
    }

    companion object {

        /**
         * Session cookies are cleared before the given cookie string is set for url, and sync then
         * flushes the cookie store.
         */
        fun synCookies(context: Context, url: String, cookies: String) {
            CookieSyncManager.createInstance(context)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.removeSessionCookie()
            cookieManager.setCookie(url, cookies)
            CookieSyncManager.getInstance().sync()
        }

        /**
         * A missing key reads as "", which isLoggedIn treats as logged out.
         */
        fun getSharePreference(context: Context, name: String): String {
            return context.prefs().getString(name, "")
        }

        fun setSharePreference(context: Context, name: String, value: String?) {
            val editor = context.prefs().edit()
            editor.putString(name, value)
            editor.apply()
        }

        fun setListViewPos(listView: ListView, pos: Int) {
            listView.setSelection(pos)
        }

        /**
         * True means failure. A non-200 status is logged, with the error body if it can be read,
         * and returns true. A 200 whose body is a BaseResult with isSuccess false also returns
         * true. Any other 200, including a body that is not a BaseResult, returns false.
         */
        fun isHttpFailed(response: Response<*>): Boolean {
            if (response.code() != 200) {
                try {
                    Log.e("response", "code:" + response.code() + ",message:" + response.message() + ",errorBody:" + response.errorBody()?.string())
                } catch (e1: IOException) {
                    Log.e("response", "code:" + response.code() + ",message:" + response.message())
                }

                return true
            } else {
                val body = response.body()
                if (body is BaseResult) {
                    if (!body.isSuccess) {
                        Log.i("response:", body.message)
                        return true
                    }
                }
                return false
            }
        }

        fun isLoggedIn(context: Context): Boolean {
            // Logged in just means a non-empty "token" preference.
            return BaseActivity.getSharePreference(context, "token") != ""
        }

        fun quitApplication() {
            BaseActivityManager.getInstance().popAllActivity()
        }

        /**
         * The push token is always saved locally. Only a logged-in user triggers the server
         * update.
         */
        fun saveDeviceInfo(context: Context, pushToken: String, deviceName: String) {
            setSharePreference(context, "pushToken", pushToken)
            if (isLoggedIn(context)){
                // 已登录时把设备名和推送token同步到用户信息
                context.api().getUser().execute({
                    val value = it.value
                    val user = User()
                    user.id = value.id
                    user.applicationId = "com.privezo.quanke"
                    user.lastLoginDevice = deviceName
                    user.pushToken = pushToken
                    context.api().editUser(user).execute({ })
                })
            }
        }
    }
}
