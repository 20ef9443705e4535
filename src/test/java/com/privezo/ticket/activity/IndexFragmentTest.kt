package com.privezo.ticket.activity

import android.content.Intent
import android.support.v4.app.FragmentTabHost
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.TextView
import com.google.gson.JsonObject
import com.jude.rollviewpager.RollPagerView
import com.library.StickHeaderViewPager
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.model.Goods
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation

// Helpers shared by this browsing tests.

/** A fresh server, the window in touch mode as under a finger, and no first-open gift dialog. */
internal fun bootForBrowsing(): ApiServer {
    val server = Device.boot()
    ShadowInstrumentation.getInstrumentation().setInTouchMode(true)
    HomeActivity.index = 0
    BaseActivity.setSharePreference(RuntimeEnvironment.getApplication(), "isFirstOpen", "false")
    return server
}

/** The seeded goods, newest (highest id) first, as the server lists them by default. */
internal fun ApiServer.goods(filter: (JsonObject) -> Boolean = { true }): List<JsonObject> =
    data().getAsJsonArray("goods").map { it.asJsonObject }.filter(filter).sortedByDescending { it["id"].asLong }

internal fun List<JsonObject>.names() = map { it["name"].asString }

/** The goods rows a list holds, by name. */
internal fun rows(list: AdapterView<*>): List<String> =
    if (list.adapter == null) emptyList() else (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? Goods)?.name }

internal fun footerText(root: View) = root.findViewById<TextView>(R.id.tv_loading)?.text.toString()

/** The list scrolled until its last row, the footer, shows, and come to rest there. */
internal fun scrollToFooter(list: AbsListView) {
    list.setSelection(list.count - 1)
    Device.run(40)
    shadowOf(list).onScrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
}

/** A pull on the frame: true when the code's handler lets it start, and then the refresh has begun. */
internal fun pullToRefresh(frame: PtrFrameLayout): Boolean {
    val field = PtrFrameLayout::class.java.getDeclaredField("mPtrHandler").apply { isAccessible = true }
    val handler = field.get(frame) as PtrHandler
    if (!handler.checkCanDoRefresh(frame, frame.contentView, frame.headerView)) return false
    handler.onRefreshBegin(frame)
    return true
}

internal fun tab(home: HomeActivity, index: Int): View {
    home.findViewById<FragmentTabHost>(R.id.tabhost).currentTab = index
    Device.run(40)
    return home.supportFragmentManager.findFragmentById(R.id.realtabcontent)!!.view!!
}

@RunWith(RobolectricTestRunner::class)
class IndexFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = bootForBrowsing()
    }

    private fun open(): View {
        val home = Device.start<HomeActivity>(Intent(app, HomeActivity::class.java))
        val v = tab(home, 0)
        Device.waitUntil { rows(page(v)).size == 20 }
        return v
    }

    private fun pages(v: View) = v.findViewById<StickHeaderViewPager>(R.id.shvp_content)

    private fun page(v: View) = pages(v).currentView.scrollView

    private fun frame(v: View) = v.findViewById<PtrFrameLayout>(R.id.refresh_view_frame)

    private fun banners(v: View) = (v.findViewById<RollPagerView>(R.id.roll_view_pager).getChildAt(0) as ViewPager).adapter?.count ?: 0

    @Test
    fun showsTheBannersTheCategoryStripAndTheNewestGoods() {
        val v = open()
        Device.waitUntil { banners(v) == 3 }
        assertEquals(listOf("最新", "女装", "男装", "母婴", "百货", "文体", "内衣", "美妆", "家居", "配饰", "其它"), Device.texts(v.findViewById(R.id.stl_stick)))
        assertEquals(server.goods().take(20).names(), rows(page(v)))
        assertEquals("正在加载……", footerText(page(v)))
    }

    @Test
    fun aBannerWhosePictureFailsIsLeftOut() {
        server.data().getAsJsonArray("banners")[1].asJsonObject.addProperty("fileName", "gone.png")
        val v = open()
        Device.waitUntil { banners(v) == 2 }
        Device.run(300)
        assertEquals(2, banners(v))
    }

    @Test
    fun theFooterLoadsTwentyMoreUntilAnEmptyPageSaysNoMore() {
        val v = open()
        val list = page(v)
        scrollToFooter(list)
        Device.waitUntil { rows(list).size == 40 }
        scrollToFooter(list)
        Device.waitUntil { rows(list).size == 60 }
        assertEquals("正在加载……", footerText(list))
        scrollToFooter(list)
        Device.waitUntil { footerText(list) == "没有更多了" }
        assertEquals(server.goods().names(), rows(list))
    }

    @Test
    fun aCategoryTabPagesItsOwnGoodsToAShortLastPage() {
        val v = open()
        val strip = v.findViewById<ViewGroup>(R.id.stl_stick).getChildAt(0) as ViewGroup
        strip.getChildAt(1).performClick()
        Device.run(40)
        val list = page(v)
        assertTrue(pullToRefresh(frame(v)))
        Device.waitUntil { rows(list).size == 20 }
        scrollToFooter(list)
        Device.waitUntil { rows(list).size == 24 }
        assertEquals(server.goods { it["categoryId"].asLong == 1L }.names(), rows(list))
        assertEquals("没有更多了", footerText(list))
        assertFalse(frame(v).isRefreshing)
    }

    @Test
    fun anUnloadedCategoryIgnoresAScrollAndTwoSettlesAddOnePage() {
        val v = open()
        val list = page(v)
        synchronized(server) { repeat(2) { scrollToFooter(list) } }
        Device.waitUntil { rows(list).size >= 40 }
        Device.run(300)
        assertEquals(server.goods().take(40).names(), rows(list))
        ((v.findViewById<ViewGroup>(R.id.stl_stick).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        Device.run(40)
        scrollToFooter(page(v))
        assertEquals(emptyList<String>(), rows(page(v)))
    }

    @Test
    fun repliesAfterTheScreenIsGoneAreDropped() {
        server.data().getAsJsonArray("goods").add(0)
        synchronized(server) {
            val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
            tab(home.get(), 0)
            home.pause().stop().destroy()
        }
        Device.run(500)
    }

    @Test
    fun pullingAtTheTopReloadsThePageFromItsFirstItem() {
        val v = open()
        val list = page(v)
        scrollToFooter(list)
        Device.waitUntil { rows(list).size == 40 }
        assertFalse(pullToRefresh(frame(v)))
        v.findViewById<View>(R.id.top_btn).performClick()
        Device.run(40)
        server.data().getAsJsonArray("goods").remove(59)
        assertTrue(pullToRefresh(frame(v)))
        Device.waitUntil { rows(list).size == 20 }
        assertEquals(server.goods().take(20).names(), rows(list))
    }

    @Test
    fun theSearchFieldAndButtonOpenSearchAndARowOpensItsGoods() {
        val v = open()
        for (id in listOf(R.id.search, R.id.search_text)) {
            v.findViewById<View>(id).performClick()
            assertEquals(SearchActivity::class.java.name, Device.nextStarted()!!.component!!.className)
        }
        page(v).getChildAt(1).performClick()
        val detail = Device.nextStarted()!!
        assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(60L, detail.getLongExtra("goodsId", 0))
        assertEquals(server.goods()[0]["thirdId"].asString, detail.getStringExtra("itemId"))
    }
}
