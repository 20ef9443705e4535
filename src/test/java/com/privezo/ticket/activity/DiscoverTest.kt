/*
 * Tests the discover tab of HomeActivity and the DiscoverListActivity that a channel opens. open
 * starts HomeActivity, switches to tab index 2 and waits until every one of the twelve slot images
 * has a drawable, which shows the channels have arrived. A slot is identified by clicking it and
 * reading the "channel" extra of the intent that Device.nextStarted returns. Two tests hold the
 * server's lock while they act, so that both actions come before any reply that needs the same
 * lock. They then check that the tab or page copes with the late answer.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.model.Channel
import `in`.srain.cube.views.ptr.PtrFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    /**
     * The order of this list is the order in which the expected channel ids are compared: eight
     * plain slots, then the four sp1 slots.
     */
    private val slots = listOf(R.id.channel1, R.id.channel2, R.id.channel3, R.id.channel4, R.id.channel5, R.id.channel6,
            R.id.channel7, R.id.channel8, R.id.channel_sp1_1, R.id.channel_sp1_2, R.id.channel_sp1_3, R.id.channel_sp1_4)

    @Before
    fun boot() {
        server = bootForBrowsing()
    }

    private fun open(): View {
        val v = tab(Device.start(Intent(app, HomeActivity::class.java)), 2)
        Device.waitUntil { slots.all { v.findViewById<ImageView>(it).drawable != null } }
        return v
    }

    private fun channelOf(v: View, slot: Int): Intent {
        v.findViewById<View>(slot).performClick()
        // The !! fails the test if the click started no screen.
        return Device.nextStarted()!!
    }

    @Test
    fun slotsShowTheChannelsInSortOrderAndOpenTheirList() {
        val v = open()
        val opened = slots.map { (channelOf(v, it).getSerializableExtra("channel") as Channel).id }
        // The ids are not ascending. Slot i shows the i-th channel in the order the data gives
        // them, so slot 3 (channel3) opens channel 1.
        assertEquals(listOf(2L, 4L, 1L, 7L, 5L, 8L, 6L, 3L, 11L, 9L, 12L, 10L), opened)
        assertEquals(DiscoverListActivity::class.java.name, channelOf(v, R.id.channel1).component!!.className)
    }

    @Test
    fun aChannelListShowsItsPictureOverAGridThatPagesRefreshesAndGoesBack() {
        val list = Device.start<DiscoverListActivity>(channelOf(open(), R.id.channel3))
        val grid = list.findViewById<RecyclerView>(R.id.discover_list)
        // Goods whose channelIds contain 1 are the contents of channel 1, which is the channel
        // that channel3 opens according to the order asserted above.
        val inChannel = server.goods { g -> g["channelIds"].asJsonArray.any { it.asLong == 1L } }
        // The adapter has two rows besides the goods, as the later check against inChannel.size +
        // 2 shows. A count of 22 therefore means a first page of 20 goods.
        Device.waitUntil { grid.adapter?.itemCount == 22 }
        Device.waitUntil { list.findViewById<ImageView>(R.id.discover_detail_pic).drawable != null }
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        Device.waitUntil { Device.texts(grid).containsAll(inChannel.take(2).names()) }
        // Position 1 opens inChannel[0], so position 0 is the channel picture row and not a goods
        // item.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(inChannel[0]["id"].asLong, Device.nextStarted()!!.getLongExtra("goodsId", 0))
        grid.smoothScrollToPosition(21)
        // After scrolling to the end, every goods item in the channel is loaded: inChannel.size
        // goods plus the two extra rows.
        Device.waitUntil { grid.adapter!!.itemCount == inChannel.size + 2 }
        grid.scrollToPosition(inChannel.size + 1)
        Device.waitUntil { footerText(grid) == "没有更多了" }
        val frame = list.findViewById<PtrFrameLayout>(R.id.refresh_view_frame)
        // A pull is refused while the grid is scrolled away from the top. Once the grid is back at
        // 0 and 40 ms have run, the pull is accepted, and the refresh drops back to the first page
        // of 22 rows.
        assertFalse(pullToRefresh(frame))
        grid.scrollToPosition(0)
        Device.run(40)
        assertTrue(pullToRefresh(frame))
        Device.waitUntil { grid.adapter!!.itemCount == 22 }
        list.findViewById<View>(R.id.stock_buy_back).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun channelsBeyondTheSlotsAreLeftOut() {
        val channels = server.data().getAsJsonArray("channels")
        // Adds copies of channels 0 and 8 with ids 13 and 21 and sort 9. The slot order asserted
        // below is unchanged, so the extra channels get no slot.
        for (i in listOf(0, 8)) channels.add(channels[i].asJsonObject.deepCopy().apply { addProperty("id", 13 + i); addProperty("sort", 9) })
        val v = open()
        val opened = slots.map { (channelOf(v, it).getSerializableExtra("channel") as Channel).id }
        assertEquals(listOf(2L, 4L, 1L, 7L, 5L, 8L, 6L, 3L, 11L, 9L, 12L, 10L), opened)
    }

    @Test
    fun aReplyAfterTheTabIsLeftIsDropped() {
        val home = Device.start<HomeActivity>(Intent(app, HomeActivity::class.java))
        // Switching to tab 2 and back to tab 0 happens before the server can answer. The 500 ms
        // run then lets the late reply arrive, and the test passes if nothing throws.
        synchronized(server) {
            tab(home, 2)
            tab(home, 0)
        }
        Device.run(500)
    }

    @Test
    fun aSecondSettleBeforeTheReplyAddsThePageOnce() {
        val grid = Device.start<DiscoverListActivity>(channelOf(open(), R.id.channel3)).findViewById<RecyclerView>(R.id.discover_list)
        Device.waitUntil { grid.adapter?.itemCount == 22 }
        grid.scrollToPosition(21)
        Device.run(40)
        // Reflection reads RecyclerView's private listener list so the screen's scroll listener
        // can be called directly. Index 0 assumes that listener was the first one added.
        val settle = (RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(grid) as List<*>)[0] as RecyclerView.OnScrollListener
        // State 0 is SCROLL_STATE_IDLE. Two idle callbacks sent before any reply would each ask
        // for the next page.
        synchronized(server) { repeat(2) { settle.onScrollStateChanged(grid, 0) } }
        Device.waitUntil { grid.adapter!!.itemCount > 22 }
        Device.run(300)
        // The count matches the whole channel plus two rows, so the page was added only once.
        assertEquals(server.goods { g -> g["channelIds"].asJsonArray.any { it.asLong == 1L } }.size + 2, grid.adapter!!.itemCount)
    }
}
