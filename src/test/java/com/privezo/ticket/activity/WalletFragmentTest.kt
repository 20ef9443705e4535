/*
 * Robolectric tests of the wallet part of HomeActivity, run against the ApiServer that Device.boot
 * returns before each test. A test may edit that server's JSON through data() before
 * Device.signIn, then opens HomeActivity with index 3, which these tests expect to show the
 * fragment tagged "wallet". Figures arrive asynchronously, so each check first polls with
 * Device.waitUntil until a view or field is filled. started() and Device.nextStarted then take the
 * screens the wallet launched, in order.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WalletFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
        // index is static on HomeActivity, so it is set again before every test, ahead of any
        // start.
        HomeActivity.index = 3
    }

    private fun wallet(): HomeActivity = Device.start(Intent(app, HomeActivity::class.java))

    private fun text(home: HomeActivity, id: Int) = home.findViewById<TextView>(id).text.toString()

    /**
     * The !! throws when no intent was queued, so a click that launched nothing fails here rather
     * than at the name comparison.
     */
    private fun started() = Device.nextStarted().component!!.className

    @Test
    fun notLoggedInOpensLogin() {
        wallet()
        // No signIn precedes this start, so the wallet must send the user to LoginActivity.
        assertEquals(LoginActivity::class.java.name, started())
    }

    @Test
    fun summaryFillsTheFiguresAndTheRowsOpenTheLogs() {
        Device.signIn("tb_openid_1001")
        val home = wallet()
        // deposit_count turning "3" marks the summary as drawn; the other five figures are read
        // only after it.
        Device.waitUntil { text(home, R.id.deposit_count) == "3" }
        assertEquals(listOf("3.606", "128.56", "4.25", "0.063", "438.50"),
                listOf(R.id.deposit_earnings, R.id.account_balance, R.id.earningsRatio, R.id.earningsToday, R.id.deposit_total).map { text(home, it) })
        // Each row is clicked in turn and must start its own log screen; started() takes one
        // intent per click, so a row that started two screens would shift every later check.
        for ((row, screen) in listOf(R.id.deposit_total_flag to DepositLogActivity::class, R.id.deposit_count_flag to DepositLogActivity::class,
                R.id.deposit_earnings_flag to MineAccountLogActivity::class, R.id.account_balance_flag to MineAccountLogActivity::class)) {
            home.findViewById<View>(row).performClick()
            assertEquals(screen.java.name, started())
        }
    }

    @Test
    fun figuresAreCutNotRounded() {
        // The edits go in before signIn so the first load sees them. A balance of 9.999 must show
        // "9.99", not "10.00", and a ratio of 0.04259 must show "4.25", not "4.26". Money-log
        // amounts of 1.23456 give earnings of "1.234" and a total of "1.23".
        server.data().getAsJsonArray("users")[1].asJsonObject.addProperty("balance", 9.999)
        server.data().getAsJsonArray("system")[2].asJsonObject.addProperty("value", "0.04259")
        server.data().getAsJsonArray("moneyLogs").forEach { it.asJsonObject.addProperty("amount", 1.23456) }
        Device.signIn("tb_openid_1002")
        val home = wallet()
        Device.waitUntil { text(home, R.id.account_balance) == "9.99" }
        assertEquals(listOf("1.234", "4.25", "1.23"), listOf(R.id.deposit_earnings, R.id.earningsRatio, R.id.deposit_total).map { text(home, it) })
    }

    @Test
    fun withdrawBeforeTheUserHasComeOpensNothing() {
        // With this token the user never arrives, which is the state the click below is made in.
        BaseActivity.setSharePreference(app, "token", "expired")
        val home = wallet()
        Device.run(300)
        // Drains whatever the failed load launched, so a null after the click can only come from
        // the click.
        while (Device.nextStarted() != null) Unit
        home.findViewById<View>(R.id.withdraw).performClick()
        assertNull(Device.nextStarted())
    }

    @Test
    fun withdrawGoesToThePhoneScreenWithoutAPhoneElseToWithdraw() {
        for ((third, screen) in listOf("tb_openid_1003" to MineEditTelActivity::class, "tb_openid_1002" to WithdrawActivity::class)) {
            Device.signIn(third)
            val home = wallet()
            val wallet = home.supportFragmentManager.findFragmentByTag("wallet")!!
            // user is private in WalletFragment, so it is read by reflection. The previous test
            // shows a click before it is set starts nothing, hence the wait.
            val user = WalletFragment::class.java.getDeclaredField("user").apply { isAccessible = true }
            Device.waitUntil { user.get(wallet) != null }
            home.findViewById<View>(R.id.withdraw).performClick()
            val next = Device.nextStarted()
            assertEquals(screen.java.name, next.component!!.className)
            // Only the phone screen is checked for its Serializable "user" extra, which must carry
            // the same third-party id.
            if (screen == MineEditTelActivity::class) assertEquals(third, (next.getSerializableExtra("user") as User).tbThirdId)
        }
    }
}
