/*
 * Tests GoodsCateSearchActivity, which lists the goods of the "categoryId" extra in a ListView and
 * loads more when the list reaches its footer. The expected rows come from the server data
 * filtered on categoryId, and the list is read through the shared rows and footerText helpers. The
 * tests cover paging to the end, a repeated scroll while the server lock is held, a failed first
 * load, and a missing extra.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.widget.ListView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoodsCateSearchActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = bootForBrowsing()
    }

    @Test
    fun listsTheCategoryAndPagesToItsEnd() {
        val screen = Device.start<GoodsCateSearchActivity>(Intent(app, GoodsCateSearchActivity::class.java).putExtra("categoryId", 1L))
        val list = screen.findViewById<ListView>(R.id.goods_list)
        val inCategory = server.goods { it["categoryId"].asLong == 1L }.names()
        // The first page holds 20 rows, and the footer shows its loading text while more goods
        // remain.
        Device.waitUntil { rows(list).size == 20 }
        assertEquals("正在加载……", footerText(list))
        scrollToFooter(list)
        // 24 is the number of category 1 goods in the data, as the full-list comparison on the
        // next line confirms.
        Device.waitUntil { rows(list).size == 24 }
        assertEquals(inCategory, rows(list))
        assertEquals("没有更多了", footerText(list))
        // The last child is the footer, so childCount - 2 is the last goods row.
        list.getChildAt(list.childCount - 2).performClick()
        assertEquals(GoodsDetailActivity::class.java.name, Device.nextStarted()!!.component!!.className)
    }

    @Test
    fun twoSettlesBeforeTheReplyAddThePageOnce() {
        val screen = Device.start<GoodsCateSearchActivity>(Intent(app, GoodsCateSearchActivity::class.java).putExtra("categoryId", 1L))
        val list = screen.findViewById<ListView>(R.id.goods_list)
        Device.waitUntil { rows(list).size == 20 }
        // Both scrolls happen before the server can answer. The 300 ms run gives a duplicate page
        // time to arrive, and the exact list comparison would catch any repeated rows.
        synchronized(server) { repeat(2) { scrollToFooter(list) } }
        Device.waitUntil { rows(list).size >= 24 }
        Device.run(300)
        assertEquals(server.goods { it["categoryId"].asLong == 1L }.names(), rows(list))
    }

    @Test
    fun aScrollAfterAFailedFirstLoadDoesNothing() {
        // With the server stopped, the first load fails with the error toast. A later scroll must
        // not load anything, so the list stays empty.
        server.stop()
        val screen = Device.start<GoodsCateSearchActivity>(Intent(app, GoodsCateSearchActivity::class.java).putExtra("categoryId", 1L))
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == "访问数据出错" }
        scrollToFooter(screen.findViewById(R.id.goods_list))
        assertTrue(rows(screen.findViewById(R.id.goods_list)).isEmpty())
    }

    @Test
    fun withoutACategoryItSaysSoAndCloses() {
        // Without a categoryId the activity shows the error toast and finishes.
        val screen = Device.start<GoodsCateSearchActivity>(Intent(app, GoodsCateSearchActivity::class.java))
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }
}
