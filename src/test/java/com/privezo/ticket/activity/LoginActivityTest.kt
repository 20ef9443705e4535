/*
 * Tests the login screen. A trade-SDK sign-in is posted to the stub server, and the token and
 * flags are stored. A failed sign-in toasts and keeps the screen. A cancelled result leaves it
 * open, and both back paths reset the home tab. logIn waits for the push token, hands the SDK a
 * pending session, taps the login button and waits for the screen to finish. It then reads the
 * user row the server holds for that openId. boot clears the pending session with null, which is
 * the state in which the login fails.
 */
package com.privezo.ticket.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.view.View
import com.ali.auth.third.core.model.Session
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import com.google.gson.JsonObject
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.BuildConfig
import com.privezo.ticket.R
import com.privezo.ticket.mi.MiPushRegister
import com.privezo.ticket.util.api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

private val app get() = RuntimeEnvironment.getApplication()

/** Once the app has its push token, signs in on the login screen with a trade-SDK session for openId and returns the user row the server then holds. */
private fun logIn(server: ApiServer, openId: String): JsonObject {
    // The login request sends the push token (checked against the stored pref below), so signing
    // in before it exists would send an empty one.
    Device.waitUntil { BaseActivity.getSharePreference(app, "pushToken") != "" }
    AlibcLogin.getInstance().setPendingSession(Session("新人", openId, "http://pic.example/new.png"))
    val a = Device.start<LoginActivity>(Intent(app, LoginActivity::class.java))
    a.findViewById<View>(R.id.tb_login).performClick()
    Device.waitUntil { a.isFinishing }
    // first() throws NoSuchElementException, failing the test, when no server user has this
    // openId.
    return server.data().getAsJsonArray("users").map { it.asJsonObject }.first { it["tbThirdId"].asString == openId }
}

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
        AlibcLogin.getInstance().setPendingSession(null)
    }

    private fun open() = Device.start<LoginActivity>(Intent(app, LoginActivity::class.java))

    @Test
    fun loginSendsTheTradeSessionAndStoresTheToken() {
        val user = logIn(server, "tb_openid_2001")
        val sent = listOf("nickName", "avatar", "source", "applicationId", "pushToken", "lastLoginDevice").map { user[it].asString }
        // On this device, lastLoginDevice is Build.BRAND and Build.MODEL joined by "-". The second
        // class shows the push-device case, where the brand is lowercased.
        assertEquals(listOf("新人", "http://pic.example/new.png", "taobao", BuildConfig.APPLICATION_ID, BaseActivity.getSharePreference(app, "pushToken"), Build.BRAND + "-" + Build.MODEL), sent)
        assertEquals("true", BaseActivity.getSharePreference(app, "isThird"))
        assertTrue(BaseActivity.isLoggedIn(app))
        // The stored token must authenticate a real getUser call that returns the same user id.
        assertEquals(user["id"].asLong, app.api().getUser().execute().body()!!.value.id)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aFailedLoginShowsItsMessageAndStays() {
        val a = open()
        a.findViewById<View>(R.id.tb_login).performClick()
        // The dialog is captured right after the click, so the check below sees the same dialog
        // closed once the failure toast appears.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == "淘宝授权登录失败" }
        assertFalse(dialog.isShowing)
        assertFalse(a.isFinishing)
        assertFalse(BaseActivity.isLoggedIn(app))
    }

    @Test
    fun aLoginScreenClosedWithoutDataLeavesTheScreenOpen() {
        val a = open()
        // A cancelled result with null data must not finish the screen.
        shadowOf(a).callOnActivityResult(1, Activity.RESULT_CANCELED, null)
        assertFalse(a.isFinishing)
    }

    @Test
    fun backAndTheBackButtonResetTheHomeTab() {
        // Non-zero tabs are set before each exit, so a reset to 0 shows that both the back button
        // and onBackPressed do it.
        HomeActivity.index = 3
        val a = open()
        a.findViewById<View>(R.id.mine_login_back).performClick()
        assertEquals(0, HomeActivity.index)
        assertTrue(a.isFinishing)
        HomeActivity.index = 2
        val b = open()
        b.onBackPressed()
        assertEquals(0, HomeActivity.index)
        assertTrue(b.isFinishing)
    }
}

/** MiPushRegister is instrumented here so its brand, read once when the class loads, can be set to a Xiaomi phone's. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.privezo.ticket.mi"])
class LoginActivityOnAMiPushDeviceTest {
    @Test
    fun theDeviceNameIsXiaomiAndTheModel() {
        val server = Device.boot()
        ShadowBuild.setBrand("Xiaomi")
        // Setting only ShadowBuild would not reach phoneBrand, so the static field is set as well.
        ReflectionHelpers.setStaticField(MiPushRegister::class.java, "phoneBrand", "Xiaomi")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xiaomi.xmsf"; versionCode = 105 })
        // Here the brand part comes out lowercased, unlike Build.BRAND in the first class.
        assertEquals("xiaomi-" + Build.MODEL, logIn(server, "tb_openid_1003")["lastLoginDevice"].asString)
    }
}
