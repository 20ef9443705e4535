/*
 * Tests HomeActivity's five tabs, the back-twice exit, the unread badge on the mine tab, and the
 * gift, income and guide dialogs it starts. Each test boots a fresh server and resets the static
 * HomeActivity.index, which remembers the chosen tab across instances. A dialog or screen is
 * picked out with started, which drains Device.nextStarted until an intent of the wanted class
 * appears. Preferences such as isFirstOpen, guide, lastNotifyForHome and recommend are set before
 * opening and read afterwards to check what the screen stored.
 */
package com.privezo.ticket.activity

import android.Manifest
import android.content.Intent
import android.support.v4.app.FragmentTabHost
import android.view.View
import android.widget.ImageView
import com.privezo.stub.device.Device
import com.privezo.ticket.R
import com.privezo.ticket.activity.dialog.GiftDialog
import com.privezo.ticket.activity.dialog.GuideDialog
import com.privezo.ticket.activity.dialog.IncomeDialog
import com.privezo.ticket.util.prefs
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home tabs, and the three dialogs they open. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun boot() {
        Device.boot()
        // index is static, so without this reset the tab chosen in one test would carry into the
        // next.
        HomeActivity.index = 0
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    private fun open() = Device.start<HomeActivity>(Intent(app, HomeActivity::class.java))

    private fun tabs(home: HomeActivity) = home.findViewById<FragmentTabHost>(R.id.tabhost)

    private fun badge(home: HomeActivity) = home.tab_my_item.findViewById<View>(R.id.notify_new)

    /** The next screen of this kind the app starts; others it starts meanwhile are passed over. */
    private fun started(cls: Class<*>): Intent {
        var next: Intent? = null
        // Intents for other classes are consumed and dropped, so a later call cannot see them.
        Device.waitUntil { next = Device.nextStarted(); next?.component?.className == cls.name }
        return next!!
    }

    // A tap on a tab sets the tab host's current tab (Robolectric's tab host has no tab strip to tap);
    // the person then looks at the tab while it fills from the server.
    private fun choose(home: HomeActivity, tab: Int): Any {
        tabs(home).currentTab = tab
        Device.run(500)
        // Returns the class of the fragment now in the content area, so tabs are identified by
        // what they show.
        return home.supportFragmentManager.findFragmentById(R.id.realtabcontent)!!.javaClass
    }

    @Test
    fun fiveTabsInOrderAndTheLastChosenComesBackOnResume() {
        val home = open()
        assertEquals(listOf(IndexFragment::class.java, SeckillFragment::class.java, DiscoverFragment::class.java,
                WalletFragment::class.java, MineFragment::class.java), (0..4).map { choose(home, it) })
        choose(home, 2)
        // A freshly opened HomeActivity starts on tab 2, the last one chosen.
        assertEquals(2, tabs(open()).currentTab)
    }

    @Test
    fun mineBadgeShowsWhenTheLastNoticeChangedAndTheMineTabHidesIt() {
        Device.signIn("tb_openid_1002")
        val first = open()
        // The first open stores "5" as the last notice and leaves the badge hidden. Storing a
        // different value, "3", makes the next open show the badge, and choosing tab 4 hides it
        // again.
        Device.waitUntil { app.prefs().getString("lastNotifyForHome", "") == "5" }
        assertEquals(View.INVISIBLE, badge(first).visibility)
        BaseActivity.setSharePreference(app, "lastNotifyForHome", "3")
        val home = open()
        Device.waitUntil { badge(home).visibility == View.VISIBLE }
        choose(home, 4)
        assertEquals(View.INVISIBLE, badge(home).visibility)
    }

    @Test
    fun oneBackShowsTheHintAndASecondWithinThreeSecondsClosesEveryScreen() {
        // A second screen is started first to show that the second back finishes it too, not only
        // home.
        val other = Device.start<SignInActivity>(Intent(app, SignInActivity::class.java))
        val home = open()
        home.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing && other.isFinishing)
    }

    @Test
    fun giftOnAGuestsFirstHomeVisitOpensTheWalletTab() {
        // No one is signed in, so this is a guest's first visit. The gift dialog opens and
        // isFirstOpen is stored as "false".
        open()
        val gift = Device.start<GiftDialog>(started(GiftDialog::class.java))
        assertEquals("false", app.prefs().getString("isFirstOpen", ""))
        assertTrue(Device.texts(gift.window.decorView).contains("200.00"))
        gift.findViewById<View>(R.id.register).performClick()
        // Tapping register starts a new HomeActivity on tab 3.
        assertEquals(3, tabs(Device.start(started(HomeActivity::class.java))).currentTab)
    }

    @Test
    fun incomeShowsTheStoredRecommendationAndOpensItsGoods() {
        Device.signIn("tb_openid_1001")
        BaseActivity.setSharePreference(app, "isFirstOpen", "false")
        // Starts the app's launch activity and waits until it stores "interest", then lets it
        // start home, which starts the income dialog.
        Device.start<IntroduceActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        Device.waitUntil { app.prefs().getString("interest", "") != "" }
        Device.start<HomeActivity>(started(HomeActivity::class.java))
        val income = Device.start<IncomeDialog>(started(IncomeDialog::class.java))
        // The stored recommendation is cleared once the dialog has read it, and tapping the goods
        // opens goods 54.
        assertEquals("", app.prefs().getString("recommend", ""))
        val texts = Device.texts(income.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("0.063", "【领券立减5元】中性笔套装 新款", "94.50", "原价：99.50", "立减5元")))
        income.findViewById<View>(R.id.goods_detail).performClick()
        assertEquals(54L, started(GoodsDetailActivity::class.java).getLongExtra("goodsId", 0))
    }

    @Test
    fun guideOnTheWalletTabOnceWhileGuideIsTrue() {
        Device.signIn("tb_openid_1001")
        // With guide "true" and tab 3 chosen, the guide dialog opens once and stores "false". The
        // first tap shows guide_cover2 and the second tap closes the dialog.
        BaseActivity.setSharePreference(app, "guide", "true")
        HomeActivity.index = 3
        open()
        val guide = Device.start<GuideDialog>(started(GuideDialog::class.java))
        assertEquals("false", app.prefs().getString("guide", ""))
        val image = guide.findViewById<ImageView>(R.id.guide)
        image.performClick()
        assertEquals(R.drawable.guide_cover2, shadowOf(image.drawable).createdFromResId)
        image.performClick()
        assertTrue(guide.isFinishing)
    }
}
