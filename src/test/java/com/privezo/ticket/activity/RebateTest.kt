/*
 * Tests the rebate log list and the rebate submission screen against a stub server, with
 * Robolectric answering the camera, gallery and popup menus. pick taps the order picture and
 * chooses a menu item. It then answers the started activity for result with a bundled image,
 * written where the camera asked or into the cache for the gallery, and waits until the screen
 * shows a new drawable. uploaded asks the server's picture endpoint whether a file name is stored.
 * submit fills the form, clicks rebate and returns the toast that click produced. Tests sign in by
 * openid before starting screens.
 */
package com.privezo.ticket.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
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
import java.io.File
import java.io.FileNotFoundException
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class RebateTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
    }

    /**
     * Class name of the next started activity, or null when none was started.
     */
    private fun started() = Device.nextStarted()?.component?.className

    /** Taps the order picture, picks a menu item, and answers the camera or gallery with a picture. */
    private fun pick(screen: RebateActivity, item: String): String {
        // The current drawable is kept so the wait below can tell when the screen has replaced it.
        val drawable = screen.findViewById<ImageView>(R.id.order_pic).drawable
        screen.findViewById<View>(R.id.order_pic).performClick()
        // The menu is the content of the latest popup window; every child is cast to TextView, and
        // the one whose text equals item is clicked.
        val menu = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == item }.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        // Only a camera request carries an output Uri, which is how the two kinds of request are
        // told apart here.
        val camera = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val file = if (camera != null) File(camera.path!!) else File(app.cacheDir, "gallery_order.png")
        file.parentFile!!.mkdirs()
        file.writeBytes(javaClass.getResourceAsStream("/server/order1.png")!!.readBytes())
        // The camera answer is an empty intent, since the picture already sits at the requested
        // path; the gallery answer carries the file's Uri as data.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, if (camera != null) Intent() else Intent().setData(Uri.fromFile(file)))
        // Identity comparison, so any new drawable ends the wait even if it looks the same.
        Device.waitUntil { screen.findViewById<ImageView>(R.id.order_pic).drawable !== drawable }
        // The bare file name is what the server stores and what uploaded looks up.
        return file.name
    }

    /**
     * A missing file raises FileNotFoundException from the URL read and counts as not uploaded;
     * other errors propagate.
     */
    private fun uploaded(name: String) = try {
        URL(server.baseUrl() + "banner/pic?fileName=" + name).readBytes().isNotEmpty()
    } catch (e: FileNotFoundException) {
        false
    }

    private fun RebateActivity.submit(serial: String): String? {
        findViewById<EditText>(R.id.goods_name).setText("保温杯")
        findViewById<EditText>(R.id.orderSerial).setText(serial)
        findViewById<EditText>(R.id.goods_comment).setText("不错")
        // Toasts are reset first, so the wait below ends only on the toast produced by this click.
        ShadowToast.reset()
        findViewById<View>(R.id.rebate).performClick()
        Device.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun rebateLogListsTheRebatesWithTheirStatusAndItsButtonOpensRebate() {
        Device.signIn("tb_openid_1001")
        val screen = Device.start<RebateLogActivity>(Intent(app, RebateLogActivity::class.java))
        val list = screen.findViewById<ListView>(R.id.rebate_log_list)
        // Waits for four entries, then inflates and checks only the first three.
        Device.waitUntil { list.adapter?.count == 4 }
        // Passing null as the convert view makes the adapter build fresh rows.
        val rows = (0 until 3).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("运动短裤", "补水面膜", "纯棉短袖T恤"), rows.map { it.findViewById<TextView>(R.id.goods_name).text.toString() })
        // createdFromResId tells which drawable resource each status icon was loaded from.
        assertEquals(listOf(R.drawable.rebate_failed, R.drawable.rebate_passed, R.drawable.rebate_reviewing),
                rows.map { shadowOf(it.findViewById<ImageView>(R.id.rebate_status).drawable).createdFromResId })
        val remarks = rows.map { it.findViewById<TextView>(R.id.rebate_remark) }
        // Only the failed rebate shows its remark; the other two rows keep it invisible.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), remarks.map { it.visibility })
        assertEquals("失败原因：订单号与截图不符", remarks[0].text.toString())
        // Nothing may be started before the button is tapped.
        assertNull(started())
        screen.findViewById<View>(R.id.rebate).performClick()
        assertEquals(RebateActivity::class.java.name, started())
    }

    @Test
    fun rebateLogLoadsItsFirstPageOnceSoTheNextPageFollows() {
        Device.signIn("tb_openid_1001")
        val rebates = server.data().getAsJsonArray("rebates")
        // Twenty copies of the first rebate are appended so the user's log spans more than one
        // page.
        repeat(20) { rebates.add(rebates[0].deepCopy()) }
        val list = Device.start<RebateLogActivity>(Intent(app, RebateLogActivity::class.java)).findViewById<ListView>(R.id.rebate_log_list)
        Device.waitUntil { list.adapter?.count == 21 }
        // Running on after the first page lets any repeated first-page load land before scrolling,
        // so reaching 24 shows the next page was appended to a single first page.
        Device.run(300)
        scrollToFooter(list)
        Device.waitUntil { list.adapter.count == 24 }
    }

    @Test
    fun rebateLogOpensLoginWithoutALoginAndRebateOnceWhenEmpty() {
        val log = Device.start<RebateLogActivity>(Intent(app, RebateLogActivity::class.java))
        // Without a sign-in the log starts login and finishes; the null that follows shows login
        // was started only once.
        assertEquals(LoginActivity::class.java.name, started())
        assertNull(started())
        assertTrue(log.isFinishing)
        Device.signIn("tb_openid_1003")
        // The controller is kept so the lifecycle can be replayed on the same activity below.
        val screen = Robolectric.buildActivity(RebateLogActivity::class.java, Intent(app, RebateLogActivity::class.java)).setup()
        // User 1003 has an empty log, for which the screen is expected to start the rebate screen
        // itself.
        Device.waitUntil { Device.nextStarted()?.component?.className == RebateActivity::class.java.name }
        Device.run(300)
        // Cycles the activity through pause, stop, restart, start and resume; the null afterwards
        // shows rebate is not started a second time.
        screen.pause().stop().restart().start().resume()
        Device.run(300)
        assertNull(started())
    }

    @Test
    fun rebateUploadsThePictureReplacesTheEarlierOneAndIsSaved() {
        Device.signIn("tb_openid_1001")
        val screen = Device.start<RebateActivity>(Intent(app, RebateActivity::class.java))
        // Submitting before any picture is refused with a toast.
        assertEquals("请上传图片，如已上传请等待", screen.submit("100200300499"))
        val first = pick(screen, "拍照")
        assertTrue(uploaded(first))
        // Checks the width of the bitmap the screen shows for the picked picture.
        assertEquals(150, (screen.findViewById<ImageView>(R.id.order_pic).drawable as BitmapDrawable).bitmap.width)
        val second = pick(screen, "从相册选择")
        // Picking a second picture is expected to remove the first from the server, so the test
        // polls until it is gone.
        Device.waitUntil { !uploaded(first) }
        assertTrue(uploaded(second))
        // This serial already has a rebate on the server, so the submission is refused and the
        // screen stays open.
        assertEquals("该订单已提交过", screen.submit("100200300401"))
        assertFalse(screen.isFinishing)
        assertEquals("晒单返利提交成功", screen.submit("100200300499"))
        assertTrue(screen.isFinishing)
        // The new rebate is appended last, and its orderPic is the second picture's file name.
        val saved = server.data().getAsJsonArray("rebates").last().asJsonObject
        assertEquals(listOf("保温杯", "100200300499", "不错", second),
                listOf("goodsName", "orderSerial", "userComment", "orderPic").map { saved.get(it).asString })
    }

    @Test
    fun questionOpensTheHowToPage() {
        val screen = Device.start<RebateActivity>(Intent(app, RebateActivity::class.java))
        screen.findViewById<View>(R.id.question).performClick()
        val next = Device.nextStarted()
        assertEquals(PublicLayoutActivity::class.java.name, next.component!!.className)
        // Only checks that the page address starts with http.
        assertTrue(next.getStringExtra("url")!!.startsWith("http"))
    }
}
