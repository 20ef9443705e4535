/*
 * Tests where the launch screen sends the user. A first open goes to the guide and stores launch
 * data, and a later open with the same version goes home. A different server version raises an
 * update dialog whose buttons lead home or to download and install. Failures toast and still go
 * home. Each test boots the stub server and grants READ_PHONE_STATE; version() edits the server's
 * first system row before launch. next() polls Device.nextStarted, which removes the intent it
 * returns, until the screen starts something.
 */
package com.privezo.ticket.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.telephony.TelephonyManager
import com.alibaba.fastjson.JSON
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.model.GoodsVO
import com.privezo.ticket.util.prefs
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IntroduceActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * The package's launch intent is used, so the activity the manifest launches is the one
     * tested.
     */
    private fun open() = Device.start<IntroduceActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    private fun next(): Intent {
        var next: Intent? = null
        // The lambda keeps the intent it took, because a second nextStarted() call would return
        // the next one instead.
        Device.waitUntil { next = Device.nextStarted(); next != null }
        return next!!
    }

    private fun launch(): Intent {
        open()
        return next()
    }

    private fun version(value: String?) {
        val para = server.data().getAsJsonArray("system")[0].asJsonObject
        // Null removes "name" rather than setting "value". The version reply then fails, which
        // failedVersionReplyOrNoNetworkShowsTheToastAndGoesHome expects.
        if (value == null) para.remove("name") else para.addProperty("value", value)
    }

    private fun updateDialog(): AlertDialog {
        BaseActivity.setSharePreference(app, "isFirstOpen", "false")
        // The value pairs a version with an apk file name. The same apk is read back from
        // /server/update.apk in okDownloadsTheNewVersionAndHandsItToTheInstaller.
        version("9.9.9,update.apk")
        open()
        Device.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("检测到最新版本，请及时更新！", shadowOf(dialog).message)
        return dialog
    }

    @Test
    fun firstOpenGoesToGuideAndKeepsTheLaunchEvents() {
        // A known device id lets the stored deviceToken be compared exactly.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId("860000000000001")
        Device.signIn("tb_openid_1001")
        assertEquals(GuideActivity::class.java.name, launch().component!!.className)
        assertEquals("true", app.prefs().getString("guide", ""))
        assertEquals("860000000000001", app.prefs().getString("deviceToken", ""))
        // "recommend" is written after the guide has started, so the test waits for it instead of
        // reading it at once.
        Device.waitUntil { app.prefs().getString("recommend", "") != "" }
        assertEquals(54L, JSON.parseObject(app.prefs().getString("recommend", ""), GoodsVO::class.java).id)
        assertEquals("0.063", app.prefs().getString("interest", ""))
    }

    @Test
    fun refusedPhoneStateShowsTheToastAndGoesOn() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val intro = open()
        // With the permission denied, the first intent started is the system permission request,
        // and nothing else starts until the result comes in.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Device.nextStarted().action)
        assertNull(Device.nextStarted())
        intro.onRequestPermissionsResult(200, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("申请权限被拒绝，您将收不到收益提醒！", ShadowToast.getTextOfLatestToast())
        assertEquals(GuideActivity::class.java.name, Device.nextStarted().component!!.className)
    }

    @Test
    fun laterOpenWithTheSameVersionGoesHome() {
        BaseActivity.setSharePreference(app, "isFirstOpen", "false")
        BaseActivity.setSharePreference(app, "guide", "false")
        assertEquals(HomeActivity::class.java.name, launch().component!!.className)
        assertEquals("false", app.prefs().getString("guide", ""))
    }

    @Test
    fun anotherVersionAsksToUpdateAndCancelGoesHome() {
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The main looper is idled so the work posted by the cancel click runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(HomeActivity::class.java.name, Device.nextStarted().component!!.className)
    }

    @Test
    fun okDownloadsTheNewVersionAndHandsItToTheInstaller() {
        // External storage is reported as mounted so the download has somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val install = next()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = ApiServer::class.java.getResourceAsStream("/server/update.apk")!!.readBytes()
        // The installer must get the downloaded file, byte for byte equal to the apk the server
        // serves.
        assertArrayEquals(apk, File(install.data!!.path!!).readBytes())
    }

    @Test
    fun failedVersionReplyOrNoNetworkShowsTheToastAndGoesHome() {
        BaseActivity.setSharePreference(app, "isFirstOpen", "false")
        version(null)
        assertEquals(HomeActivity::class.java.name, launch().component!!.className)
        assertEquals("访问数据出错", ShadowToast.getTextOfLatestToast())
        // With the server stopped, there is no reply at all, and a launch must still reach home.
        server.stop()
        assertEquals(HomeActivity::class.java.name, launch().component!!.className)
    }
}
