/*
 * Shows the signed-in user's profile page. On each start it checks the login state, fetches the
 * user and the newest notification id, and fills in the avatar, the name, the logout button and
 * the new-notification badge. The fetched user is kept in a field that the click handlers read, so
 * screens that need it open only after a fetch has succeeded. Logout clears the stored token and
 * the cached user, and when the stored isThird flag is "true" it also signs out through AlibcLogin
 * before resetting the view. Each async callback checks that the host activity is still alive
 * before it touches the UI.
 */
package com.privezo.ticket.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.ali.auth.third.login.callback.LogoutCallback
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import com.bumptech.glide.Glide
import com.pawegio.kandroid.visible
import com.privezo.ticket.R
import com.privezo.ticket.base.BaseFragment
import com.privezo.ticket.base.model.GeneralResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import com.privezo.ticket.util.CircleImageView
import com.privezo.ticket.util.StringUtils
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

import java.io.Serializable

import org.jetbrains.anko.support.v4.startActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MineFragment : BaseFragment() {

    /**
     * Null until a user fetch succeeds, and null again after logout. While it is null, the info,
     * notify, sign-in and recommend clicks do nothing.
     */
    private var user: User? = null

    override fun init() {

    }

    override fun layoutId(): Int {
        return R.layout.mine
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Listener setup goes through once.run, but getData runs on every start, so the profile
        // and badge are refreshed each time the page comes back.
        once.run {
            initListener()
        }
        getData()
    }

    private fun getData() {
        // A logged-out visitor is sent to login and nothing is fetched, so the notification check
        // is skipped too.
        if (!BaseActivity.isLoggedIn(activity)) {
            startActivity<LoginActivity>()
            return
        }
        HttpControl.getInstance(activity).getUser().enqueue(object : Callback<GeneralResult<User>> {
            override fun onResponse(c: Call<GeneralResult<User>>, response: Response<GeneralResult<User>>) {
                // The response can arrive after the activity is gone, and touching views or Glide
                // at that point would fail.
                if (activity == null || activity!!.isDestroyed) {
                    return
                }
                // A failed HTTP result is treated as an expired session, so the login screen is
                // opened instead of showing an error.
                if (BaseActivity.isHttpFailed(response)) {
                    startActivity<LoginActivity>()
                    return
                }
                // The user is stored only when the avatar view exists, so a missing view also
                // leaves the click handlers inert.
                if (view.findViewById<CircleImageView>(R.id.mine_avatar) != null) {
                    user = response.body()!!.value
                    if (StringUtils.isNotEmpty(user!!.avatar)) {
                        Glide.with(activity).load(user!!.avatar).into(view
                                .findViewById<CircleImageView>(R.id.mine_avatar) as ImageView)
                    }
                    if (view.findViewById<TextView>(R.id.mine_tel) != null) {
                        view.findViewById<TextView>(R.id.mine_tel).text = user!!.nickName
                        // A user without a phone number sees their name in place of their
                        // nickname.
                        if (user!!.tel == null) {
                            view.findViewById<TextView>(R.id.mine_tel).text = user!!.name
                        }
                        // The logout button appears only after a successful fetch, and
                        // showLoggedOut hides it again.
                        view.findViewById<TextView>(R.id.mine_logout).visible = true
                    }
                }
            }

            override fun onFailure(c: Call<GeneralResult<User>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                if (activity == null || activity!!.isDestroyed) {
                    return
                }
                Toast.makeText(activity, "访问数据出错", Toast.LENGTH_SHORT).show()
            }
        })
        // This is started right after the user request is enqueued, without waiting for it, so the
        // two requests run independently.
        hasNewNotify()
    }

    /**
     * Shows the badge only when the server's newest notification id differs from the one stored on
     * the last check. For example, with "5" stored and 7 returned, the badge shows and 7 is
     * stored, and on the next start 7 equals 7, so it is hidden. The stored id is always
     * overwritten, so the badge stays up only until the next check.
     */
    private fun hasNewNotify() {
        activity.api().lastNotifyId.execute { resp ->
            if (activity == null || activity!!.isDestroyed) {
                return@execute
            }
            val lastNotifyId = resp.value
            if (lastNotifyId != null) {
                val lastNotify = BaseActivity.getSharePreference(activity, "lastNotify")
                // On the first check nothing is stored yet, so the current id becomes the baseline
                // and no badge is shown.
                if (StringUtils.isEmpty(lastNotify)) {
                    BaseActivity.setSharePreference(activity, "lastNotify", lastNotifyId.toString())
                    return@execute
                }
                if (view.findViewById<ImageView>(R.id.notify_new) != null) {
                    if (lastNotify != lastNotifyId.toString()) {
                        view.findViewById<ImageView>(R.id.notify_new).visibility = View.VISIBLE
                    } else {
                        view.findViewById<ImageView>(R.id.notify_new).visibility = View.GONE
                    }
                    BaseActivity.setSharePreference(activity, "lastNotify", lastNotifyId.toString())
                }
            }
        }
    }

    /**
     * Called once with the fragment's view already created. Handlers that pass the user to the
     * next screen send the cached object as a Serializable extra.
     */
    private fun initListener() {
        view.findViewById<ImageView>(R.id.mine_info).setOnClickListener {
            if (user != null) {
                val intent = Intent(activity, MineEditActivity::class.java)
                intent.putExtra("user", user as Serializable)
                startActivity(intent)
            }
        }
        view.findViewById<RelativeLayout>(R.id.mine_about).setOnClickListener {
            val intent = Intent(activity, AboutUsActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<RelativeLayout>(R.id.mine_link).setOnClickListener {
            val intent = Intent(activity, MineLinkActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<ImageView>(R.id.notify).setOnClickListener {
            if (user != null) {
                val intent = Intent(activity, MineNotifyActivity::class.java)
                intent.putExtra("user", user as Serializable)
                startActivity(intent)
            }
        }
        // Signing in requires a phone number. Without one, the user is routed to the phone-editing
        // screen first.
        view.findViewById<RelativeLayout>(R.id.mine_signin).setOnClickListener {
            if (user != null) {
                if (StringUtils.isEmpty(user!!.tel)) {
                    val intent = Intent(activity, MineEditTelActivity::class.java)
                    intent.putExtra("user", user as Serializable)
                    startActivity(intent)
                } else {
                    val intent = Intent(activity, SignInActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        // The routing is in order: no phone goes to phone editing, an existing pid goes to the
        // recommendation screen, and otherwise the user goes on to enter a recommender.
        view.findViewById<RelativeLayout>(R.id.mine_recom).setOnClickListener {
            if (user != null) {
                if (StringUtils.isEmpty(user!!.tel)) {
                    val intent = Intent(activity, MineEditTelActivity::class.java)
                    intent.putExtra("user", user as Serializable)
                    startActivity(intent)
                } else if (user!!.pid != null) {
                    val intent = Intent(activity, MineRecomActivity::class.java)
                    intent.putExtra("user", user as Serializable)
                    startActivity(intent)
                } else {
                    val intent = Intent(activity, MineEditRecommendActivity::class.java)
                    intent.putExtra("user", user as Serializable)
                    startActivity(intent)
                }
            }
        }
        view.findViewById<RelativeLayout>(R.id.mine_account_log).setOnClickListener {
            startActivity<MineAccountLogActivity>()
        }
        view.findViewById<TextView>(R.id.mine_logout).setOnClickListener {
            // The token and the cached user are cleared before any SDK call, so the local session
            // ends even if the third-party logout later fails.
            BaseActivity.setSharePreference(activity, "token", null)
            user = null
            // Only a stored value of exactly "true" takes the SDK path. A missing or other value
            // resets the view directly.
            if ("true" == BaseActivity.getSharePreference(activity, "isThird") ) {
                logout(view!!)
            } else {
                showLoggedOut()
            }
        }
    }

    /**
     * The home screen opens on its first tab again, and the logout button and the name are gone.
     */
    private fun showLoggedOut() {
        HomeActivity.index = 0
        view.findViewById<TextView>(R.id.mine_logout).visible = false
        view.findViewById<TextView>(R.id.mine_tel).text = ""
    }

    /**
     * Signs out of the Alibaba trade login. On failure it only shows a toast with the code and
     * message, and the view is not reset.
     */
    fun logout(view: View) {
        AlibcLogin.getInstance().logout(activity as Activity, object : LogoutCallback {
            override fun onFailure(code: Int, msg: String) {
                Toast.makeText(activity, "退出登录失败 $code$msg", Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess() {
                Toast.makeText(activity, "退出登录成功", Toast.LENGTH_SHORT).show()
                BaseActivity.setSharePreference(activity, "token", null)
                // Clears the token again and resets the view only after the SDK confirms the
                // logout.
                showLoggedOut()
            }
        })
    }
}
