/*
 * Tests the mine tab of HomeActivity and the contact and about screens. It covers the profile, the
 * rows' target screens, the notice badge, both logout paths, and a late profile failure. mineTab
 * signs in through LoginActivity with a pending trade-SDK session, opens home on tab 4, and waits
 * for the logout button. It then drains every started intent so that open() and nextStarted() see
 * only what the next click starts. Which screen a row opens depends on the signed-in user from the
 * server's seed data.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ali.auth.third.core.model.Session
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import com.privezo.stub.device.Device
import com.privezo.ticket.R
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun boot() {
        Device.boot()
        // Index 4 makes HomeActivity open on the mine tab.
        HomeActivity.index = 4
    }

    /** Signs in through LoginActivity with the trade SDK's session for openId, then opens the mine tab. */
    private fun mineTab(openId: String): HomeActivity {
        AlibcLogin.getInstance().setPendingSession(Session("nick", openId, null))
        val login = Device.start<LoginActivity>(Intent(app, LoginActivity::class.java))
        login.findViewById<View>(R.id.tb_login).performClick()
        Device.waitUntil { login.isFinishing }
        val home = Device.start<HomeActivity>(Intent(app, HomeActivity::class.java))
        Device.waitUntil { home.findViewById<View>(R.id.mine_logout)?.visibility == View.VISIBLE }
        // This empties the queue of started activities left from login and home startup.
        while (Device.nextStarted() != null) Unit
        return home
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The screen a click on the row opens. */
    private fun HomeActivity.open(id: Int): String {
        findViewById<View>(id).performClick()
        // The short class name keeps its package part, so the ".activity." prefix is removed to
        // compare bare class names.
        return Device.nextStarted()!!.component!!.shortClassName.removePrefix(".activity.")
    }

    @Test
    fun withoutLoginTheTabOpensLogin() {
        Device.start<HomeActivity>(Intent(app, HomeActivity::class.java))
        // With no token stored, opening the tab starts LoginActivity.
        Device.waitUntil { Device.nextStarted()?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun profileShowsAndRowsOpenTheirScreens() {
        val home = mineTab("tb_openid_1001")
        assertEquals("小明", home.text(R.id.mine_tel))
        Device.waitUntil { home.findViewById<ImageView>(R.id.mine_avatar).drawable != null }
        home.findViewById<View>(R.id.mine_info).performClick()
        // The profile row passes the whole User as a serializable extra; its tel comes from the
        // server's seed data.
        assertEquals("13800000001", (Device.nextStarted().getSerializableExtra("user") as User).tel)
        assertEquals(listOf("AboutUsActivity", "MineLinkActivity", "MineNotifyActivity", "SignInActivity", "MineRecomActivity", "MineAccountLogActivity"),
                listOf(R.id.mine_about, R.id.mine_link, R.id.notify, R.id.mine_signin, R.id.mine_recom, R.id.mine_account_log).map { home.open(it) })
    }

    @Test
    fun phoneAndReferrerDecideWhereSignInAndRecommendGo() {
        var home = mineTab("tb_openid_1003")
        assertEquals("张三", home.text(R.id.mine_tel))
        // For this user, both the sign-in and recommend rows lead to the phone editor. User 1002
        // below gets the referrer editor for recommend instead.
        assertEquals("MineEditTelActivity MineEditTelActivity", home.open(R.id.mine_signin) + " " + home.open(R.id.mine_recom))
        home = mineTab("tb_openid_1002")
        assertEquals("阿花", home.text(R.id.mine_tel))
        assertEquals("MineEditRecommendActivity", home.open(R.id.mine_recom))
    }

    @Test
    fun noticeBadgeShowsOnlyForANewerNotice() {
        var home = mineTab("tb_openid_1001")
        // The first visit stores "5". A stored value that is not older keeps the badge hidden.
        Device.waitUntil { BaseActivity.getSharePreference(app, "lastNotify") == "5" }
        assertEquals(View.GONE, home.findViewById<View>(R.id.notify_new).visibility)
        // "4" is older than the latest notice, so the next visit shows the badge and writes "5"
        // back.
        BaseActivity.setSharePreference(app, "lastNotify", "4")
        home = mineTab("tb_openid_1001")
        Device.waitUntil { home.findViewById<View>(R.id.notify_new).visibility == View.VISIBLE }
        assertEquals("5", BaseActivity.getSharePreference(app, "lastNotify"))
    }

    @Test
    fun logoutOfATradeUserLogsOutThereAndResetsTheTab() {
        val home = mineTab("tb_openid_1001")
        home.findViewById<View>(R.id.mine_logout).performClick()
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == "退出登录成功" }
        assertEquals("", BaseActivity.getSharePreference(app, "token"))
        assertEquals(0, HomeActivity.index)
        assertEquals(View.GONE, home.findViewById<View>(R.id.mine_logout).visibility)
        // For a trade user, logout also signs out of the trade SDK.
        assertEquals(false, AlibcLogin.getInstance().isLogin)
    }

    @Test
    fun logoutOfAnotherUserClearsTheTokenAndTheProfile() {
        val home = mineTab("tb_openid_1001")
        // With isThird set to "false", logout leaves the SDK signed in, as asserted at the end. It
        // still clears the token, the tab index and the profile.
        BaseActivity.setSharePreference(app, "isThird", "false")
        home.findViewById<View>(R.id.mine_logout).performClick()
        Device.run(100)
        assertEquals("", BaseActivity.getSharePreference(app, "token"))
        assertEquals(0, HomeActivity.index)
        assertEquals(listOf(View.GONE, ""), listOf(home.findViewById<View>(R.id.mine_logout).visibility, home.text(R.id.mine_tel)))
        home.findViewById<View>(R.id.mine_info).performClick()
        // Once logged out, the profile row starts nothing.
        assertNull(Device.nextStarted())
        assertTrue(AlibcLogin.getInstance().isLogin)
    }

    @Test
    fun aProfileFailureAfterTheTabHasGoneShowsNoToast() {
        BaseActivity.setSharePreference(app, "token", "t")
        // The socket binds a free port but never accepts, so the profile request hangs until use{}
        // closes the socket, after the activity is destroyed. Constant.HOST keeps pointing at that
        // port afterwards.
        ServerSocket(0).use {
            // The profile request gets no reply until the socket closes, after the screen is gone.
            Constant.HOST = "http://127.0.0.1:${it.localPort}/"
            Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop().destroy()
        }
        // Device.run(300) gives the failed request time to finish; no toast may appear from the
        // destroyed tab.
        Device.run(300)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactAndAboutShowTheServiceWeChat() {
        val link = Device.start<MineLinkActivity>(Intent(app, MineLinkActivity::class.java))
        // The contact text comes from the server reply, so the test waits for it.
        Device.waitUntil { link.findViewById<TextView>(R.id.link_weChat).text.toString() == "客服微信：kefu_wx01" }
        val about = Device.start<AboutUsActivity>(Intent(app, AboutUsActivity::class.java))
        assertEquals("版本 2.1.0", about.findViewById<TextView>(R.id.version).text.toString())
        Device.waitUntil { about.findViewById<TextView>(R.id.link_weChat).text.toString() == "客服微信：kefu_wx01" }
    }
}
