package com.privezo.ticket.activity

import android.Manifest
import android.content.Intent
import com.privezo.stub.device.Device
import com.privezo.ticket.util.prefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroduceActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun boot() {
        Device.boot()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    private fun launch(): Intent {
        Device.start<IntroduceActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var next: Intent? = null
        Device.waitUntil { next = Device.nextStarted(); next != null }
        return next!!
    }

    @Test
    fun firstOpenGoesToGuideAndKeepsTheLaunchEvents() {
        assertEquals(GuideActivity::class.java.name, launch().component!!.className)
        assertEquals("true", app.prefs().getString("guide", ""))
        Device.waitUntil { app.prefs().getString("recommend", "") != "" }
    }

    @Test
    fun laterOpenWithTheSameVersionGoesHome() {
        BaseActivity.setSharePreference(app, "isFirstOpen", "false")
        assertEquals(HomeActivity::class.java.name, launch().component!!.className)
    }
}
