/*
 * Tests the notice list and detail screens. It checks unread marking, reading a notice on open,
 * refresh picking up a new notice, and closing when extras are missing. open() signs in as seeded
 * user tb_openid_100 followed by the id. It fetches that user with user/my through HttpControl and
 * starts MineNotifyActivity with the user as an extra. rows() binds every adapter position except
 * the footer, so the tests check the views the list would show.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Notification
import com.privezo.ticket.util.Constant
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotifyTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
    }

    /** Signs in as the server's user with this id through user/third/login; lists the notices for user/my's user. */
    private fun open(id: Int): ListView {
        Device.signIn("tb_openid_100$id")
        // The user passed to the screen is the one the server returns for the stored token, not a
        // locally built object.
        val user = HttpControl.getInstance(app).user.execute().body()!!.value
        return Device.start<MineNotifyActivity>(Intent(app, MineNotifyActivity::class.java).putExtra("user", user)).findViewById(R.id.notify_list)
    }

    /** The rows as the list binds them, without the footer. */
    private fun rows(list: ListView) = (0 until list.adapter.count - 1).map { list.adapter.getView(it, null, list) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.isNew() = findViewById<View>(R.id.notify_new).visibility == View.VISIBLE

    @Test
    fun listMarksUnreadAndOpeningOneReadsIt() {
        val stored = server.data().getAsJsonArray("users")[0].asJsonObject
        // unreadNotify is a comma-separated list of notice ids. Here it makes rows 1 and 2 show
        // the new badge and the rest not.
        stored.addProperty("unreadNotify", "15,3,4")
        val list = open(1)
        Device.waitUntil { list.adapter?.count == 6 }
        val rows = rows(list)
        assertEquals("系统维护通知 限时秒杀 收益到账 秒杀预告 欢迎使用", rows.joinToString(" ") { it.text(R.id.notify_title) })
        assertEquals(listOf(false, true, true, false, false), rows.map { it.isNew() })
        assertEquals("图片内容，请查看详情", rows[1].text(R.id.notify_content))
        assertEquals("没有更多了", list.adapter.getView(5, null, list).text(R.id.tv_loading))

        rows[1].performClick()
        // Opening row 1 (notice 4) removes "4" from the server's unread list, leaving "15,3", and
        // its badge goes away when it is bound again.
        Device.waitUntil { stored["unreadNotify"].asString == "15,3" }
        assertEquals(false, rows(list)[1].isNew())
        val intent = Device.nextStarted()
        assertEquals(4L, (intent.getSerializableExtra("notify") as Notification).id)
        val detail = Device.start<NotifyDetailActivity>(intent)
        assertEquals("限时秒杀", detail.findViewById<TextView>(R.id.notify_title).text.toString())
        assertEquals(R.drawable.notify_seckill, shadowOf(detail.findViewById<ImageView>(R.id.notify_mark).drawable).createdFromResId)
        // The detail page loads H5_NOTIFY_CONTENT followed by the notice id.
        assertEquals(Constant.H5_NOTIFY_CONTENT + "4", shadowOf(detail.findViewById<WebView>(R.id.notify_content)).lastLoadedUrl)
    }

    @Test
    fun refreshShowsANewNotice() {
        val list = open(2)
        Device.waitUntil { list.adapter?.count == 6 }
        // Marking the sixth stored notice as notified makes the refreshed list one row longer (7
        // items with the footer). It comes first and has no new badge.
        server.data().getAsJsonArray("notifications")[5].asJsonObject.addProperty("notified", true)
        // A pull-down ends in the frame's handler; its scroll animation never ends on a paused clock.
        val frame = (list.context as MineNotifyActivity).findViewById<PtrFrameLayout>(R.id.refresh_view_frame)
        (PtrFrameLayout::class.java.getDeclaredField("mPtrHandler").apply { isAccessible = true }.get(frame) as PtrHandler).onRefreshBegin(frame)
        Device.waitUntil { list.adapter.count == 7 }
        assertEquals("明日秒杀 false", rows(list)[0].let { it.text(R.id.notify_title) + " " + it.isNew() })
    }

    @Test
    fun withoutTheirExtrasBothScreensClose() {
        // Each screen finishes at once without its extra; the list screen also toasts a failure.
        assertTrue(Device.start<MineNotifyActivity>(Intent(app, MineNotifyActivity::class.java)).isFinishing)
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast())
        assertTrue(Device.start<NotifyDetailActivity>(Intent(app, NotifyDetailActivity::class.java)).isFinishing)
    }
}
