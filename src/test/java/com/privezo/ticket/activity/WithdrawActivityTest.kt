/*
 * Robolectric tests of the withdraw screen for the user tb_openid_1001, signed in before each
 * test, whose balance shows as 128.56. open waits until the balance label leaves its initial
 * "0.00", the sign that the user has loaded. submit fills the three fields, clicks withdraw and
 * returns the toast text, which reports either success or the first failed check. The server's
 * "withdraws" array then shows whether anything was sent.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WithdrawActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
        Device.signIn("tb_openid_1001")
    }

    private fun open(): WithdrawActivity {
        val screen = Device.start<WithdrawActivity>(Intent(app, WithdrawActivity::class.java))
        Device.waitUntil { screen.findViewById<TextView>(R.id.balance).text != "0.00" }
        return screen
    }

    private fun WithdrawActivity.field(id: Int) = findViewById<EditText>(id)

    private fun WithdrawActivity.submit(alipay: String, name: String, amount: String): String? {
        field(R.id.alipay).setText(alipay)
        field(R.id.name).setText(name)
        field(R.id.withdraw_amount).setText(amount)
        // Cleared first so the wait below ends on this click's toast, not on one left by an
        // earlier submit in the same test.
        ShadowToast.reset()
        findViewById<TextView>(R.id.withdraw).performClick()
        Device.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun withdrawWithinTheBalanceIsSavedAndCloses() {
        val screen = open()
        // The account and name arrive filled in from the user, and the label shows the balance at
        // two places.
        assertEquals("可提现金额 128.56元", screen.findViewById<TextView>(R.id.balance).text.toString())
        assertEquals("13800000001", screen.field(R.id.alipay).text.toString())
        assertEquals("王小明", screen.field(R.id.name).text.toString())
        assertEquals("提现申请提交成功", screen.submit("13800000001", "王小明", "10.1"))
        assertTrue(screen.isFinishing)
        // The amount is stored as typed, "10.1".
        assertEquals("10.1", server.data().getAsJsonArray("withdraws")[0].asJsonObject.get("amount").asString)
    }

    @Test
    fun anExpiredSessionOpensLogin() {
        // Booting again with no signIn after it leaves the screen without the session made in
        // boot().
        Device.boot()
        Device.start<WithdrawActivity>(Intent(app, WithdrawActivity::class.java))
        Device.waitUntil { Device.nextStarted()?.component?.className == LoginActivity::class.java.name }
        Device.run(200)
    }

    @Test
    fun wrongInputsShowTheirToastAndSendNothing() {
        val screen = open()
        // Each input breaks exactly one rule, and each rule has its own toast: empty account,
        // empty name, empty amount, below 1 ("0.9"), and above the 128.56 balance ("200").
        assertEquals("支付宝账号不能为空", screen.submit("", "王小明", "5"))
        assertEquals("姓名不能为空", screen.submit("13800000001", "", "5"))
        assertEquals("提现金额不能为空", screen.submit("13800000001", "王小明", ""))
        assertEquals("提现金额不能小于1元", screen.submit("13800000001", "王小明", "0.9"))
        assertEquals("提现金额超过可提现余额128.56元", screen.submit("13800000001", "王小明", "200"))
        assertFalse(screen.isFinishing)
        // None of the five attempts reached the server.
        assertEquals(0, server.data().getAsJsonArray("withdraws").size())
    }

    @Test
    fun amountTakesOneDecimalAndALeadingPointBecomesZeroPoint() {
        val amount = open().field(R.id.withdraw_amount)
        // Keys go in one at a time so the field's input rules act on each. "." becomes "0.", and
        // only one digit after the point is kept, so ".567" ends as "0.5" and "12.34" as "12.3".
        for (key in ".567") amount.text.append(key)
        assertEquals("0.5", amount.text.toString())
        amount.setText("")
        for (key in "12.34") amount.text.append(key)
        assertEquals("12.3", amount.text.toString())
    }
}
