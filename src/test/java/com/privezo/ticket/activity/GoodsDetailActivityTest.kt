/*
 * Tests GoodsDetailActivity, which loads one goods item by the "goodsId" and "itemId" extras and
 * shows its text, tags, lazily loaded pictures, share, copy and get-coupon actions. Each test
 * boots a fresh ApiServer and clears the trade SDK session and the last shown share. The goodsRow
 * helper returns the server's live JSON row, so editing it changes what later requests receive.
 * The opened helper waits for both goods and image_urls before assertions run. The coupon tests
 * combine Device.signIn, a pending trade session and the stored token to choose between opening
 * the coupon page at once, signing in first, or failing.
 */
package com.privezo.ticket.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import com.ali.auth.third.core.model.Session
import com.ali.auth.third.login.callback.LogoutCallback
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.model.GoodsVO
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.api
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class GoodsDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
        // Clearing the pending session and logging out means no test inherits a trade sign-in from
        // an earlier one.
        AlibcLogin.getInstance().setPendingSession(null)
        AlibcLogin.getInstance().logout(null, object : LogoutCallback {
            override fun onSuccess() {}
            override fun onFailure(code: Int, msg: String) {}
        })
        // Reset so the share test reads only the dialog it opened itself.
        OnekeyShare.lastShown = null
    }

    private fun goodsRow(id: Long): JsonObject = server.data().getAsJsonArray("goods").map { it.asJsonObject }.first { it["id"].asLong == id }

    /**
     * itemId defaults to the row's thirdId. Passing null leaves the extra out, which the
     * bad-extras test relies on.
     */
    private fun open(goodsId: Long, itemId: String? = goodsRow(goodsId)["thirdId"].asString): GoodsDetailActivity {
        val intent = Intent(app, GoodsDetailActivity::class.java).putExtra("goodsId", goodsId)
        if (itemId != null) intent.putExtra("itemId", itemId)
        return Device.start(intent)
    }

    /**
     * Both fields must be set: goods holds the detail reply and image_urls holds the picture list.
     */
    private fun opened(goodsId: Long) = open(goodsId).also { a -> Device.waitUntil { a.goods != null && a.image_urls != null } }

    private fun text(a: GoodsDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun shown(a: GoodsDetailActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    private fun tradeSession(openId: String) = AlibcLogin.getInstance().setPendingSession(Session("小明", openId, "http://pic.example/a.png"))

    @Test
    fun showsTheGoodsFromTheServer() {
        val a = opened(4)
        val texts = Device.texts(a.window.decorView)
        // The final price appears as two texts, "84." and "50". The struck-through original price
        // is checked on the next line.
        for (t in listOf("【领券立减5元】纯银耳钉 厂家直销", "84.", "50", "89.50", "5元券", "新品", "包邮", "浙江 杭州", "纯银耳钉，精选好货，领券后仅需84.50元。")) {
            assertTrue(t, texts.contains(t))
        }
        assertTrue(a.findViewById<TextView>(R.id.goods_org_price).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
    }

    @Test
    fun showsAtMostTwoTags() {
        val none = opened(2)
        assertFalse(shown(none, R.id.goods_tag1_layout) || shown(none, R.id.goods_tag2_layout))
        val one = opened(1)
        assertTrue(shown(one, R.id.goods_tag1_layout) && !shown(one, R.id.goods_tag2_layout))
        assertEquals("包邮", text(one, R.id.goods_tag1))
        // Three tags and a trailing comma, of which only the first two, in their given order, are
        // shown.
        goodsRow(5).addProperty("tag", "包邮,天猫,新品,")
        val three = opened(5)
        assertTrue(shown(three, R.id.goods_tag1_layout) && shown(three, R.id.goods_tag2_layout))
        assertEquals(listOf("包邮", "天猫"), listOf(text(three, R.id.goods_tag1), text(three, R.id.goods_tag2)))
    }

    @Test
    fun picturesStackBelowAndLoadWhenScrolledIntoView() {
        val a = opened(1)
        Device.run(200)
        val views = (0..2).map { a.images[it]!! }
        // The picture views form a chain: the first sits below goods_detail_info and each later
        // one below the view before it.
        assertEquals(listOf(R.id.goods_detail_info, views[0].id, views[1].id),
                views.map { (it.layoutParams as android.widget.RelativeLayout.LayoutParams).rules[android.widget.RelativeLayout.BELOW] })
        // No picture has loaded yet. Each one loads only once the scroll view reaches that
        // picture's top.
        assertTrue(views.all { it.drawable == null })
        val scroll = a.findViewById<ScrollView>(R.id.channel_scroll_view)
        for (v in views) {
            scroll.scrollTo(0, v.top)
            Device.waitUntil { v.drawable != null }
        }
    }

    @Test
    fun backFromACancelledLoginTheScreenKeepsItsPictures() {
        val intent = Intent(app, GoodsDetailActivity::class.java).putExtra("goodsId", 1L).putExtra("itemId", "560000101")
        // buildActivity gives control of the lifecycle, so the screen can be stopped, sent a
        // cancelled result for request code 1, and resumed.
        val screen = Robolectric.buildActivity(GoodsDetailActivity::class.java, intent).setup()
        val a = screen.get()
        Device.waitUntil { a.image_urls != null }
        val box = a.images[0]!!.parent as ViewGroup
        val children = box.childCount
        screen.pause().stop()
        shadowOf(a).callOnActivityResult(1, Activity.RESULT_CANCELED, null)
        screen.restart().resume()
        Device.run(300)
        // An unchanged child count means the pictures were not added a second time on resume.
        assertEquals(children, box.childCount)
    }

    @Test
    fun jpgPicturesLoadInTheResizedForm() {
        val asked = mutableListOf<String>()
        val png = javaClass.getResourceAsStream("/server/detail_a.png")!!.readBytes()
        // Port 0 lets the system choose a free port. Every path gets the same PNG and is recorded
        // in request order.
        val pics = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        pics.createContext("/") { ex ->
            synchronized(asked) { asked.add(ex.requestURI.path) }
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        pics.start()
        try {
            val base = "http://127.0.0.1:${pics.address.port}/"
            goodsRow(2).add("pics", JsonArray().apply { listOf("a.jpg", "b.jpeg", "c.png").forEach { add(base + it) } })
            val a = opened(2)
            val scroll = a.findViewById<ScrollView>(R.id.channel_scroll_view)
            for (i in 0..2) {
                scroll.scrollTo(0, a.images[i]!!.top)
                Device.waitUntil { a.images[i]!!.drawable != null }
            }
            // JPEG names get "_800x800q90." plus their own extension appended, for example a.jpg
            // becomes a.jpg_800x800q90.jpg, while the PNG is fetched as is.
            assertEquals(listOf("/a.jpg_800x800q90.jpg", "/b.jpeg_800x800q90.jpeg", "/c.png"), synchronized(asked) { asked.toList() })
        } finally {
            pics.stop(0)
        }
    }

    @Test
    fun shareHandsTheGoodsToTheShareSdk() {
        val a = opened(4)
        a.findViewById<View>(R.id.share).performClick()
        val shown = OnekeyShare.lastShown!!
        assertEquals("纯银耳钉 4号", shown.title)
        assertEquals(a.goods!!.desc, shown.text)
        // The shared link is Constant.H5_SHARE plus the goods id 4 plus "?shared=true". The image
        // is served through the server's banner/pic path.
        assertEquals(Constant.H5_SHARE + "4?shared=true", shown.url)
        assertEquals(server.baseUrl() + "banner/pic?fileName=goods9.png", shown.imageUrl)
    }

    @Test
    fun copyPutsTheDescriptionAndTheTklOnTheClipboard() {
        val a = opened(4)
        // The token is fetched for thirdId 560000104 before the row is touched, so it is what the
        // copy should append after a newline.
        val tkl = app.api().getTkl("560000104").execute().body()!!.value
        a.findViewById<View>(R.id.copy).performClick()
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == "复制成功,快分享给好友吧" }
        assertEquals(a.goods!!.desc + "\n" + tkl, clipboard())
    }

    @Test
    fun copyFallsBackToTheGoodsUrlWhenTheTklFails() {
        val a = opened(4)
        // After load, the row's thirdId no longer matches 560000104, so the token request fails.
        // The copy falls back to the item URL built from 560000104.
        goodsRow(4).addProperty("thirdId", "gone")
        a.findViewById<View>(R.id.copy).performClick()
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == "复制成功,快分享给好友吧" }
        assertEquals(a.goods!!.desc + "\n" + server.baseUrl() + "item/560000104", clipboard())
    }

    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun badExtrasShowTheErrorAndOnlyAMissingItemIdCloses() {
        // A goodsId of 0 shows the error but keeps the screen open; only a missing itemId also
        // finishes it.
        val zero = open(0, "560000104")
        assertEquals("商品数据错误", ShadowToast.getTextOfLatestToast())
        assertFalse(zero.isFinishing)
        ShadowToast.reset()
        val noItem = open(4, null)
        assertEquals("商品数据错误", ShadowToast.getTextOfLatestToast())
        assertTrue(noItem.isFinishing)
    }

    @Test
    fun getCouponWhenSignedInOpensTheCouponPage() {
        // The app user and the trade session share the openid tb_openid_1001, and showLogin
        // completes before the tap, so the tap opens the coupon page directly.
        Device.signIn("tb_openid_1001")
        tradeSession("tb_openid_1001")
        var signedIn = false
        val a = opened(4)
        AlibcLogin.getInstance().showLogin(a, object : AlibcLoginCallback {
            override fun onSuccess() { signedIn = true }
            override fun onFailure(code: Int, msg: String) {}
        })
        Device.waitUntil { signedIn }
        a.findViewById<View>(R.id.get_coupon).performClick()
        val next = Device.nextStarted()!!
        assertEquals(GoodsCouponActivity::class.java.name, next.component!!.className)
        assertEquals(4L, (next.getSerializableExtra("goods") as GoodsVO).id)
    }

    @Test
    fun getCouponSignsInThroughTheTradeSdkFirst() {
        // Only a trade session exists, so the tap first signs in through the trade SDK as
        // tb_openid_1002. The assertions then check the stored isThird flag, the app sign-in, and
        // the user's nickname from the server.
        tradeSession("tb_openid_1002")
        val a = opened(4)
        a.findViewById<View>(R.id.get_coupon).performClick()
        var next: Intent? = null
        // Sign-in finishes after the click returns, so this polls nextStarted until an intent
        // appears.
        Device.waitUntil { next = Device.nextStarted(); next != null }
        assertEquals(GoodsCouponActivity::class.java.name, next!!.component!!.className)
        assertEquals(4L, (next!!.getSerializableExtra("goods") as GoodsVO).id)
        assertEquals("true", BaseActivity.getSharePreference(app, "isThird"))
        assertTrue(BaseActivity.isLoggedIn(app))
        assertEquals("阿花", app.api().getUser().execute().body()!!.value.nickName)
    }

    @Test
    fun getCouponWithATokenButNoTradeSessionShowsTheFailedLogin() {
        // A token without a pending trade session makes the trade login fail, so the failure toast
        // shows and no screen starts.
        BaseActivity.setSharePreference(app, "token", "some-token")
        val a = opened(4)
        a.findViewById<View>(R.id.get_coupon).performClick()
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == "淘宝授权登录失败" }
        assertNull(Device.nextStarted())
    }
}
