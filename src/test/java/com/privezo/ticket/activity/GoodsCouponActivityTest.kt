/*
 * Tests GoodsCouponActivity, a WebView screen for one goods item passed as the "goods" extra.
 * Goods 4 is fetched from the server in setup, so its coupon URL and item id come from the
 * server's record. Link navigation is simulated by the follow helper, which calls the client
 * directly on the Robolectric shadow WebView. The tests then check the URL the screen shows, the
 * tempOrders the server stores, and whether the screen finishes.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import com.google.gson.JsonObject
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.model.GoodsVO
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class GoodsCouponActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private lateinit var goods: GoodsVO

    @Before
    fun boot() {
        server = Device.boot()
        // The item comes from the server's detail reply, so its fields match the server record
        // used by later assertions.
        goods = app.api().getGoodsDetail(4L).execute().body()!!.value
    }

    private fun open() = Device.start<GoodsCouponActivity>(Intent(app, GoodsCouponActivity::class.java).putExtra("goods", goods))

    private fun web(a: GoodsCouponActivity) = a.findViewById<WebView>(R.id.goods_coupon)

    /** The user follows a link in the page: the WebView asks the client, loads it and records it in its history. */
    private fun follow(a: GoodsCouponActivity, url: String) {
        val shadow = shadowOf(web(a))
        shadow.performSuccessfulPageLoadClientCallbacks()
        shadow.pushEntryToHistory(url)
        // The client's return value is ignored, so the tests judge only its side effects: saved
        // orders and the WebView's URL.
        shadow.webViewClient.shouldOverrideUrlLoading(web(a), url)
    }

    private fun tempOrders() = server.data().getAsJsonArray("tempOrders").map { it.asJsonObject }

    @Test
    fun loadsTheCouponPageOfTheGoods() {
        val a = open()
        // The coupon page is the server base URL plus "coupon/" plus the item id 560000104.
        assertEquals(server.baseUrl() + "coupon/560000104", shadowOf(web(a)).lastLoadedUrl)
        assertFalse(a.isFinishing)
    }

    @Test
    fun aFinishedPaymentPageSavesTheFirstOrderIdForTheUser() {
        Device.signIn("tb_openid_1001")
        val before = tempOrders().size
        val a = open()
        follow(a, server.baseUrl() + "item/560000104")
        // Following an ordinary item page saves nothing. The 300 ms run gives a stray request time
        // to show up.
        Device.run(300)
        assertEquals(before, tempOrders().size)
        // For orderIds=123,456 only the first id, "123", is saved, with userId 1, the user signed
        // in as tb_openid_1001.
        follow(a, "https://buy.example/paysuc.html?orderIds=123,456&x=1")
        Device.waitUntil { tempOrders().size == before + 1 }
        val saved: JsonObject = tempOrders().last()
        assertEquals("123", saved["orderId"].asString)
        assertEquals(1L, saved["userId"].asLong)
    }

    @Test
    fun titleBackWalksThePageHistoryAndCloseCloses() {
        val a = open()
        // The coupon URL is pushed first, so after follow the history holds two entries. The first
        // back returns to the coupon page, and the second, with nothing behind it, finishes the
        // screen.
        shadowOf(web(a)).pushEntryToHistory(goods.couponUrl)
        follow(a, server.baseUrl() + "item/560000104")
        a.findViewById<View>(R.id.back).performClick()
        assertEquals(goods.couponUrl, web(a).url)
        assertFalse(a.isFinishing)
        a.findViewById<View>(R.id.back).performClick()
        assertTrue(a.isFinishing)
        val b = open()
        b.findViewById<View>(R.id.close).performClick()
        assertTrue(b.isFinishing)
    }

    @Test
    fun backKeyWalksTheHistoryExceptOnAGoodsPage() {
        val a = open()
        shadowOf(web(a)).pushEntryToHistory(goods.couponUrl)
        follow(a, "https://buy.example/order.htm?id=1")
        // true means the screen handled the key itself by stepping back in the history.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(goods.couponUrl, web(a).url)
        follow(a, "https://buy.example/item.htm?id=1")
        // On an item.htm page the back key leaves the URL where it was.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("https://buy.example/item.htm?id=1", web(a).url)
    }

    @Test
    fun aKeyBeforeThePageHasAUrlGoesToTheScreen() {
        val a = open()
        // Nulling the shadow's private originalUrl makes the WebView report no URL, so the key is
        // not handled here and onKeyDown returns false.
        ShadowWebView::class.java.getDeclaredField("originalUrl").apply { isAccessible = true }.set(shadowOf(web(a)), null)
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)))
    }

    @Test
    fun withoutGoodsItShowsTheToastAndCloses() {
        // Neither a bare intent nor one with an unrelated extra supplies "goods". The toast is
        // reset on each loop so the second check cannot pass on the first toast.
        for (intent in listOf(Intent(app, GoodsCouponActivity::class.java), Intent(app, GoodsCouponActivity::class.java).putExtra("other", 1))) {
            ShadowToast.reset()
            val a = Device.start<GoodsCouponActivity>(intent)
            assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast())
            assertTrue(a.isFinishing)
        }
    }
}
