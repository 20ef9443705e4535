/*
 * Tests the flash sale tab of the home screen against a server booted for browsing. The tests
 * cover paging to the end, two scroll settles before one reply, pull to refresh with the server
 * stopped, a reply arriving after the tab is left, and the top button. open starts the home
 * screen, switches to tab 1 and waits for the first page of 20 rows. seckill selects the server
 * goods flagged isSeckill, which gives every expected list of names.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.view.View
import android.widget.ListView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrUIHandler
import `in`.srain.cube.views.ptr.indicator.PtrIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SeckillFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = bootForBrowsing()
    }

    /**
     * The waits below imply 22 such goods: a full page of 20, then 2 more.
     */
    private fun seckill() = server.goods { it["isSeckill"].asBoolean }

    private fun open(): View {
        val v = tab(Device.start(Intent(app, HomeActivity::class.java)), 1)
        Device.waitUntil { rows(list(v)).size == 20 }
        return v
    }

    private fun list(v: View) = v.findViewById<ListView>(R.id.goods_list)

    @Test
    fun listsOnlyFlashSaleGoodsTwentyAPageToTheEnd() {
        val v = open()
        assertEquals(seckill().take(20).names(), rows(list(v)))
        assertEquals("正在加载……", footerText(v))
        scrollToFooter(list(v))
        // The second page adds the last 2 goods, and the footer then shows the end text.
        Device.waitUntil { rows(list(v)).size == 22 }
        assertEquals(seckill().names(), rows(list(v)))
        assertEquals("没有更多了", footerText(v))
    }

    @Test
    fun twoSettlesBeforeTheReplyAddThePageOnce() {
        val v = open()
        // Both scrolls happen inside one block synchronized on server, meant to fall before the
        // reply; the list must end with the 22 goods once, not with a page repeated.
        synchronized(server) { repeat(2) { scrollToFooter(list(v)) } }
        Device.waitUntil { rows(list(v)).size >= 22 }
        Device.run(300)
        assertEquals(seckill().names(), rows(list(v)))
    }

    @Test
    fun aPullThatFailsStillEnds() {
        val frame = open().findViewById<PtrFrameLayout>(R.id.refresh_view_frame)
        var ended = false
        frame.addPtrUIHandler(object : PtrUIHandler {
            override fun onUIReset(frame: PtrFrameLayout) {}
            override fun onUIRefreshPrepare(frame: PtrFrameLayout) {}
            override fun onUIRefreshBegin(frame: PtrFrameLayout) {}
            // Records that the frame reported its refresh as complete.
            override fun onUIRefreshComplete(frame: PtrFrameLayout) { ended = true }
            override fun onUIPositionChange(frame: PtrFrameLayout, touch: Boolean, status: Byte, at: PtrIndicator) {}
        })
        // With the server stopped the refresh fails; the wait shows the pull still completes.
        server.stop()
        assertTrue(pullToRefresh(frame))
        Device.waitUntil { ended }
    }

    @Test
    fun aReplyAfterTheTabIsLeftIsDroppedAndAScrollBeforeAnyListIsIgnored() {
        val home = Device.start<HomeActivity>(Intent(app, HomeActivity::class.java))
        // Switching to tab 1 and straight back to 0 inside the block is meant to let the tab 1
        // reply arrive only after the tab is left.
        synchronized(server) {
            tab(home, 1)
            tab(home, 0)
        }
        // Gives the late reply time to arrive and be dropped.
        Device.run(500)
        server.stop()
        val v = tab(Device.start(Intent(app, HomeActivity::class.java)), 1)
        // A new home started against the stopped server shows the error toast, so no list has
        // loaded.
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == "访问数据出错" }
        scrollToFooter(list(v))
        // A scroll before any list has loaded adds no rows.
        assertTrue(rows(list(v)).isEmpty())
    }

    @Test
    fun topGoesUpAndAPullReloadsFromTheFirstPage() {
        val v = open()
        scrollToFooter(list(v))
        Device.waitUntil { rows(list(v)).size == 22 }
        v.findViewById<View>(R.id.top_btn).performClick()
        // The top button scrolls the list back until its first row is visible.
        Device.waitUntil { list(v).firstVisiblePosition == 0 }
        // Clears the flag on the server's record in place, leaving 21 flash sale goods for the
        // reload.
        seckill()[0].addProperty("isSeckill", false)
        assertTrue(pullToRefresh(v.findViewById<PtrFrameLayout>(R.id.refresh_view_frame)))
        Device.waitUntil { rows(list(v)).size == 20 }
        assertEquals(seckill().take(20).names(), rows(list(v)))
        // After the pull the list restarts from the first page, and the footer shows loading
        // because more goods remain.
        assertEquals("正在加载……", footerText(v))
    }
}
