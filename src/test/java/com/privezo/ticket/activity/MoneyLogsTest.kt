/*
 * Tests the deposit log and account log screens against the stub server's moneyLogs. It covers the
 * redirect to login, an expired session, paging of 20 with a footer, pull-to-refresh, and how each
 * row is labelled and formatted. addLog appends entries for user 1 before a screen opens. rows()
 * binds each adapter position except the last, which is the loading footer, and returns the type,
 * time and amount texts.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class MoneyLogsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
    }

    private fun addLog(type: String, amount: Double) {
        val logs = server.data().getAsJsonArray("moneyLogs")
        val log = JsonObject()
        // Ids continue from the array size, so each added log gets the next number after the
        // seeded ones.
        log.addProperty("id", logs.size() + 1)
        log.addProperty("userId", 1)
        log.addProperty("type", type)
        log.addProperty("amount", amount)
        log.addProperty("createTime", System.currentTimeMillis())
        logs.add(log)
    }

    /**
     * count - 1 leaves out the footer. A null convertView makes getView build a fresh row for
     * every position.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count - 1).map { i ->
        val row = list.adapter.getView(i, null, list)
        listOf(R.id.account_log_type, R.id.account_log_time, R.id.account_log_amount).map { row.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun notLoggedInOpensLogin() {
        Device.start<DepositLogActivity>(Intent(app, DepositLogActivity::class.java))
        // Both log screens start LoginActivity when nobody is signed in.
        assertEquals(LoginActivity::class.java.name, Device.nextStarted().component!!.className)
        Device.start<MineAccountLogActivity>(Intent(app, MineAccountLogActivity::class.java))
        assertEquals(LoginActivity::class.java.name, Device.nextStarted().component!!.className)
    }

    @Test
    fun accountLogOfAnExpiredSessionShowsTheError() {
        BaseActivity.setSharePreference(app, "token", "expired")
        Device.start<MineAccountLogActivity>(Intent(app, MineAccountLogActivity::class.java))
        // The screen shows two toasts; the latest must be the data error.
        Device.waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("访问数据出错", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun depositLogShowsTheSummaryAndPagesTwentyAtATime() {
        Device.signIn("tb_openid_1001")
        repeat(22) { addLog("deposit", 1.0) }
        val screen = Device.start<DepositLogActivity>(Intent(app, DepositLogActivity::class.java))
        val list = screen.findViewById<ListView>(R.id.deposit_log_list)
        // 21 items are 20 rows plus the footer, which is the first page.
        Device.waitUntil { list.adapter?.count == 21 }
        assertEquals("460.50", screen.findViewById<TextView>(R.id.deposit_total).text.toString())
        assertEquals("25", screen.findViewById<TextView>(R.id.deposit_count).text.toString())
        assertEquals("正在加载……", footerText(list))
        scrollToFooter(list)
        // 26 items are the 25 entries from the summary plus the footer. The list has stopped
        // paging, so the footer says no more.
        Device.waitUntil { list.adapter.count == 26 }
        assertEquals("没有更多了", footerText(list))
        assertEquals(listOf("消费存入", "+88.00"), rows(list)[22].let { listOf(it[0], it[2]) })
        addLog("deposit", 2.0)
        // A pull-down hands the frame to its handler (the frame's own scroll animation never settles under a paused looper).
        val frame = screen.findViewById<PtrFrameLayout>(R.id.refresh_view_frame)
        (PtrFrameLayout::class.java.getDeclaredField("mPtrHandler").apply { isAccessible = true }.get(frame) as PtrHandler).onRefreshBegin(frame)
        // The refresh reloads from page one: the count drops back to 21, and the newest log
        // (+2.00) is first.
        Device.waitUntil { list.adapter.count == 21 && rows(list)[0][2] == "+2.00" }
        assertEquals("正在加载……", footerText(list))
    }

    @Test
    fun accountLogShowsTheSummaryAndLabelsEachRowByType() {
        Device.signIn("tb_openid_1001")
        // The types "2", "1", "bonus" and "deposit" get the labels asserted below. The amounts are
        // shown cut, not rounded: -1.239 becomes "-1.23" and 3.456 becomes "+3.45", while 0.0
        // shows "+0.0" and -1.5 shows "-1.5".
        addLog("2", -1.5)
        addLog("bonus", 0.0)
        addLog("1", -1.239)
        addLog("deposit", 3.456)
        val screen = Device.start<MineAccountLogActivity>(Intent(app, MineAccountLogActivity::class.java))
        val list = screen.findViewById<ListView>(R.id.account_log_list)
        // 14 items are 13 rows plus the footer. All of them fit on one page, so the footer already
        // says no more.
        Device.waitUntil { list.adapter?.count == 14 }
        assertEquals("3.606", screen.findViewById<TextView>(R.id.deposit_earnings).text.toString())
        assertEquals("128.56", screen.findViewById<TextView>(R.id.account_balance).text.toString())
        // The time uses the MM-dd HH:mm pattern in the JVM's default zone, the same formatting the
        // row is compared with.
        val time = SimpleDateFormat("MM-dd HH:mm").format(server.data().getAsJsonArray("moneyLogs")[5].asJsonObject.get("createTime").asLong)
        assertEquals(listOf(
                listOf("消费存入", "+3.45"), listOf("会员购物", "-1.23"), listOf("其它", "+0.0"), listOf("提现成功", "-1.5"),
                listOf("提现成功", "-50"), listOf("会员购物", "+12.30"), listOf("购物返利", "+3.45"), listOf("购物返利", "+0.063")),
                rows(list).take(8).map { listOf(it[0], it[2]) })
        assertEquals(time, rows(list)[7][1])
        assertEquals("没有更多了", footerText(list))
    }
}
