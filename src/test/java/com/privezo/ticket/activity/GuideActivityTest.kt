/*
 * Tests GuideActivity's three-page pager: the start button on the last page opens HomeActivity and
 * finishes the guide, a timed jump happens after about five seconds, and a swipe cancels that
 * jump. Time is moved forward by idling Robolectric's main looper, not by waiting in real time.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import com.privezo.stub.device.Device
import com.privezo.ticket.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun boot() {
        Device.boot()
    }

    private fun open() = Device.start<GuideActivity>(Intent(app, GuideActivity::class.java))

    private fun pager(guide: GuideActivity) = guide.findViewById<ViewPager>(R.id.guide_viewpager)

    /**
     * idleFor advances the main looper's clock by ms and runs every task that falls due.
     */
    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun theStartButtonOnTheLastOfThreePagesOpensHome() {
        val guide = open()
        assertEquals(3, pager(guide).adapter!!.count)
        pager(guide).currentItem = 2
        pager(guide).findViewById<View>(R.id.start).performClick()
        assertEquals(HomeActivity::class.java.name, Device.nextStarted().component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun withoutASwipeHomeOpensAfterFiveSeconds() {
        val guide = open()
        // 4900 ms and then 200 ms more bracket the five-second delay: nothing has started at 4900,
        // and home has started by 5100.
        after(4900)
        assertNull(Device.nextStarted())
        after(200)
        assertEquals(HomeActivity::class.java.name, Device.nextStarted().component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun aSwipeStopsTheTimedJump() {
        val guide = open()
        // Switching pages without smooth scroll counts as a swipe. 6000 ms passes the delay and
        // still nothing starts.
        pager(guide).setCurrentItem(1, false)
        after(6000)
        assertNull(Device.nextStarted())
        assertFalse(guide.isFinishing)
    }
}
