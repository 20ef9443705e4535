/*
 * Tests what the app's Application does when it starts. startApp builds App and drives it as the
 * platform does: first Application.attach, a hidden method reached by reflection, then onCreate.
 * On the default Robolectric device, start-up sets up ShareSDK, starts KeepService and keeps a
 * push token in prefs, which is sent to the server only for a signed-in user. XiaomiPhone sets a
 * Xiaomi brand and installs the push package before the start, so XiaomiAppStartupTest sees the
 * MiPush path instead.
 */
package com.privezo.ticket.application

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Looper
import cn.sharesdk.framework.ShareSDK
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.service.KeepService
import com.privezo.ticket.util.prefs
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Creates the app's Application as Android does: attached to the context, then onCreate. */
private fun startApp(base: Context) = App().also {
    ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, it, "attach", ClassParameter.from(Context::class.java, base))
    it.onCreate()
}

/**
 * Gives "" while no token has been stored.
 */
private fun pushToken(app: Context) = app.prefs().getString("pushToken", "")

/**
 * generateSequence stops at the first null, which comes once the shadow's queue is empty, so each
 * call sees only services started since the one before.
 */
private fun startedServices(app: Application) = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()

@RunWith(RobolectricTestRunner::class)
class AppStartupTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private val users get() = server.data().getAsJsonArray("users").map { it.asJsonObject }

    @Before
    fun boot() {
        server = Device.boot()
    }

    @Test
    fun otherDeviceRegistersUmengAndSendsTheDeviceOfALoggedInUser() {
        Device.signIn("tb_openid_1001")
        // Drains services started before startApp, so the check below sees only what startApp
        // started.
        startedServices(app)
        startApp(app.baseContext)
        assertEquals("YOUR_SHARE_APPKEY", ShareSDK.appKey)
        assertEquals(listOf(KeepService::class.java.name), startedServices(app))
        // The upload is asynchronous, and the token sent must equal the one kept in prefs.
        Device.waitUntil { users[0].has("pushToken") }
        assertEquals(pushToken(app), users[0]["pushToken"].asString)
        assertEquals(Build.BRAND + "-" + Build.MODEL, users[0]["lastLoginDevice"].asString)
        // This device is not a Xiaomi, so no MiPush registration took place.
        assertNull(MiPushClient.getRegId(app))
    }

    @Test
    fun umengTokenOfAGuestIsOnlyKeptOnThePhone() {
        // No one is signed in. After the token is kept, and 300 ms more for any late upload, no
        // server user may carry one.
        Device.waitUntil { pushToken(app) != "" }
        Device.run(300)
        assertFalse(users.any { it.has("pushToken") })
    }

    @Test
    fun onlyASuccessfulMiPushRegisterResultStoresThePushToken() {
        // Both broadcasts carry a register command: code 0 succeeds and the nonzero code fails.
        // After the second broadcast, the stored token must still be "reg-ok".
        for ((code, regId) in listOf(0L to "reg-ok", 70000001L to "reg-bad")) {
            app.sendBroadcast(Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.packageName)
                    .putExtra(PushMessageReceiver.EXTRA_COMMAND, MiPushCommandMessage("register", listOf(regId), code, null)))
            // Runs the main looper until idle, so the receiver has handled the broadcast before
            // the prefs are read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("reg-ok", pushToken(app))
        }
    }
}

/** A Xiaomi phone with the push service (com.xiaomi.xmsf 105), set up before the app's Application starts. */
class XiaomiPhone : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before startApp, so the start already sees a Xiaomi.
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowBuild.setBrand("Xiaomi")
        ShadowBuild.setModel("MI 8")
        shadowOf(packageManager).installPackage(PackageInfo().apply { packageName = "com.xiaomi.xmsf"; versionCode = 105 })
        startApp(baseContext)
    }
}

// MiPushRegister reads the brand once, when its class loads: an instrumentation key of its own gives this
// class its own sandbox (class loader), a fresh process in which the phone is a Xiaomi from the start.
@RunWith(RobolectricTestRunner::class)
@Config(application = XiaomiPhone::class, instrumentedPackages = ["com.xiaomi.xmsf"])
class XiaomiAppStartupTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun xiaomiDeviceRegistersMiPushAndTheReceiverStoresTheRegId() {
        Device.waitUntil { pushToken(app) != "" }
        // The token kept is MiPush's regId, and Umeng never stored a device token.
        assertEquals(MiPushClient.getRegId(app), pushToken(app))
        assertFalse(app.getSharedPreferences("umeng_push", 0).contains("device_token"))
        assertEquals(listOf(KeepService::class.java.name), startedServices(app))
    }
}
