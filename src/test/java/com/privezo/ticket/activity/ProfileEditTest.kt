/*
 * Exercises the profile-editing screens under Robolectric against a stub API server that is booted
 * again before every test. Each test signs in as one of the server's users and fetches that user
 * synchronously through the HTTP client. It then starts a screen with the user and an optional
 * field name as extras. It drives the screen's views, waits on the device for asynchronous
 * replies, and checks both what the screen shows and what the server stored afterwards. Small
 * extension helpers read, type into and click views by id, and find walks a dialog's view tree to
 * reach its list.
 */
package com.privezo.ticket.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    /**
     * The Robolectric application serves as the Context for every intent and for the HTTP client.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reassigned by boot before each test, so every test reads and changes the server returned by
     * its own boot call.
     */
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
    }

    /** Signs in as the server's user with this id through user/third/login; opens the screen with user/my's user. */
    private fun <T : Activity> open(cls: Class<T>, id: Int, field: String? = null): T {
        // The id is appended to a fixed prefix, so id 1 gives tb_openid_1001 and id 3 gives
        // tb_openid_1003; the pattern only lines up with these names for one-digit ids.
        Device.signIn("tb_openid_100$id")
        // execute runs the request on the test thread, and the !! throws if the reply carries no
        // body, so a failed sign-in stops the test here.
        val user = HttpControl.getInstance(app).user.execute().body()!!.value
        // A null field is still put as an extra, so getStringExtra on the started intent returns
        // null for it.
        return Device.start(Intent(app, cls).putExtra("user", user).putExtra("field", field))
    }

    /**
     * Users are read by position, so id 3 reads index 2; this holds only while the array is
     * ordered by id from 1 with no gaps.
     */
    private fun stored(id: Int) = server.data().getAsJsonArray("users")[id - 1].asJsonObject

    /**
     * These helpers look views up on whichever activity they are called on; text converts the
     * CharSequence so assertions compare plain strings.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun editProfileShowsTheFieldsAndRowsOpenTheirEditors() {
        val edit = open(MineEditActivity::class.java, 1)
        // The screen fills its fields after a reply, so the test waits for the stored alipay
        // number before reading the other fields.
        Device.waitUntil { edit.text(R.id.mine_alipay) == "13800000001" }
        // Joining the six fields with spaces lets one assertion show the whole screen when it
        // fails.
        assertEquals("小明 男 13800000001 王小明 xm_wx xiaoming@example.com", listOf(R.id.mine_nickname, R.id.mine_sex,
                R.id.mine_tel, R.id.mine_name, R.id.mine_wx, R.id.mine_email).joinToString(" ") { edit.text(it) })
        val opened = listOf(R.id.mine_nickname_layout, R.id.mine_sex_layout, R.id.mine_tel_layout, R.id.mine_name_layout,
                R.id.mine_address_layout, R.id.mine_wx_layout, R.id.mine_email_layout, R.id.mine_alipay_layout).map {
            // Each row click is read together with the intent read right after it, so every row is
            // paired with the editor it started.
            edit.click(it)
            val next = Device.nextStarted()
            // removeSurrounding strips both ends only when both are present, so
            // .activity.MineEditSexActivity becomes Sex, while a name lacking either end is kept
            // whole.
            next.component!!.shortClassName.removeSurrounding(".activity.MineEdit", "Activity") + ":" +
                    next.getStringExtra("field") + ":" + (next.getSerializableExtra("user") as User).id
        }
        // Rows for one plain text value share the simple-info editor and differ only by the field
        // extra; the sex, tel and address rows open their own screens and carry no field, hence
        // null.
        assertEquals("SimpleInfo:nickName:1 Sex:null:1 Tel:null:1 SimpleInfo:name:1 Address:null:1 SimpleInfo:wx:1 " +
                "SimpleInfo:email:1 SimpleInfo:alipay:1", opened.joinToString(" "))
    }

    @Test
    fun editProfileOfAnExpiredSessionOpensLogin() {
        // An unknown token is stored before the screen starts, so the screen's first authenticated
        // request runs with it.
        BaseActivity.setSharePreference(app, "token", "expired")
        Device.start<MineEditActivity>(Intent(app, MineEditActivity::class.java))
        // The wait is the check: the test passes only once the login screen is started.
        Device.waitUntil { Device.nextStarted()?.component?.className == LoginActivity::class.java.name }
        // Keeps the device running a little after the redirect so work queued behind it still runs
        // inside this test.
        Device.run(200)
    }

    @Test
    fun saveIsEnabledOnlyForANewNonEmptyValue() {
        val screen = open(MineEditSimpleInfoActivity::class.java, 1, "wx")
        val save = screen.findViewById<View>(R.id.edit)
        assertEquals("xm_wx", screen.text(R.id.fieldValue))
        // Values are typed in turn and save is read after each: same, empty, new, then the stored
        // value again give false, false, true, false, so typing back the original disables save
        // again.
        val states = listOf("xm_wx", "", "xm_wx2", "xm_wx").map { screen.type(R.id.fieldValue, it); save.isClickable }
        assertEquals(listOf(false, false, true, false), states)
    }

    @Test
    fun savingAFieldSendsOnlyItAndCloses() {
        // User 3 is edited so that its other stored name can be checked as untouched afterwards.
        val screen = open(MineEditSimpleInfoActivity::class.java, 3, "nickName")
        screen.type(R.id.fieldValue, "路人乙")
        screen.click(R.id.edit)
        Device.waitUntil { screen.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // Reading name beside nickName shows the save changed only the edited attribute.
        assertEquals("路人乙 张三", stored(3)["nickName"].asString + " " + stored(3)["name"].asString)
    }

    @Test
    fun emailIsTypedAsEmailText() {
        val field = open(MineEditSimpleInfoActivity::class.java, 1, "email").findViewById<EditText>(R.id.fieldValue)
        // The expected value is the text class or-ed with the email variation flag, so any extra
        // input flag fails the comparison.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.inputType)
    }

    @Test
    fun aWrongEmailIsRefusedWithoutARequest() {
        val screen = open(MineEditSimpleInfoActivity::class.java, 1, "email")
        // An address with @ but no domain, which the screen is expected to refuse before any
        // request.
        screen.type(R.id.fieldValue, "xiaoming@")
        screen.click(R.id.edit)
        // Gives any request time to reach the server before the stored email is checked, so the
        // unchanged value shows none was sent.
        Device.run(200)
        assertEquals("请输入正确的email地址", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals("xiaoming@example.com", stored(1)["email"].asString)
    }

    @Test
    fun sexScreenChecksTheStoredSexAndSavesTheChoice() {
        // Opens the sex screen for users 1 to 3 and reads the checked button; user 3 is also
        // expected to come out with the first button checked.
        val checked = (1..3).map { open(MineEditSexActivity::class.java, it).findViewById<RadioGroup>(R.id.sex).checkedRadioButtonId }
        assertEquals(listOf(R.id.btnMan, R.id.btnWoman, R.id.btnMan), checked)
        val screen = open(MineEditSexActivity::class.java, 1)
        screen.click(R.id.btnWoman)
        screen.click(R.id.edit)
        Device.waitUntil { screen.isFinishing }
        // Choosing the second button and saving stores sex 2.
        assertEquals(2, stored(1)["sex"].asInt)
    }

    @Test
    fun bindingAPhoneTakesTheTextedCode() {
        val screen = open(MineEditTelActivity::class.java, 3)
        val send = screen.findViewById<TextView>(R.id.verify_send)
        screen.type(R.id.mine_tel, "13900000002")
        send.performClick()
        // The first number is expected to get the error toast when a code is asked for, and the
        // button keeps its first text.
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == "访问数据出错" }
        assertEquals("获取验证码", send.text.toString())
        screen.type(R.id.mine_tel, "13700000003")
        send.performClick()
        // A successful send starts a countdown whose first text is 59, and the button stays
        // disabled while it runs.
        Device.waitUntil { send.text.toString() == "59秒后重发" }
        assertFalse(send.isEnabled)
        screen.click(R.id.bound)
        // An empty code is refused with a toast at once, before any request.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())
        // The count is taken first because the wrong code produces the same text as the earlier
        // refused send; waiting on the count ends on the new toast.
        val toasts = ShadowToast.shownToastCount()
        screen.type(R.id.mine_verify_code, "000000")
        screen.click(R.id.bound)
        Device.waitUntil { ShadowToast.shownToastCount() > toasts }
        assertEquals("访问数据出错", ShadowToast.getTextOfLatestToast())
        // lastCode returns the code the server issued for this number, so this bind succeeds.
        screen.type(R.id.mine_verify_code, server.lastCode("13700000003"))
        screen.click(R.id.bound)
        Device.waitUntil { screen.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals("13700000003", stored(3)["tel"].asString)
        // Advances the main looper by 60 seconds of virtual time, so the countdown runs out even
        // after the screen has finished; the button then reads retry and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("重新获取", send.text.toString())
        assertTrue(send.isEnabled)
    }

    @Test
    fun addressKeepsItsRegionUnlessAnotherIsPicked() {
        var screen = open(MineEditAddressActivity::class.java, 1)
        // The region line fills after a reply; it joins province, city, district and street with
        // spaces.
        Device.waitUntil { screen.text(R.id.address_p_c) == "浙江省 杭州市 西湖区 文新街道" }
        assertEquals("王小明 13800000001 文一西路100号3幢201室",
                listOf(R.id.address_name, R.id.address_tel, R.id.address_desc).joinToString(" ") { screen.text(it) })
        screen.type(R.id.address_name, "王大明")
        screen.click(R.id.save)
        Device.waitUntil { screen.isFinishing }
        val address = server.data().getAsJsonArray("addresses")[0].asJsonObject
        fun saved(vararg f: String) = f.joinToString(" ") { address[it].asString }
        // Only the name was typed, so province, district and street id are expected to be kept
        // from before.
        assertEquals("王大明 浙江省 西湖区 330106001", saved("name", "province", "country", "streetId"))

        // Reopens the screen so it loads the address just saved.
        screen = open(MineEditAddressActivity::class.java, 1)
        Device.waitUntil { screen.text(R.id.address_name) == "王大明" }
        screen.click(R.id.address_p_c)
        // The region picker is a dialog; find returns the first ListView in its view tree,
        // searched depth first.
        val regions = find(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // Four clicks on position 0 walk down four levels, and each picks the first entry of the
        // level it shows.
        repeat(4) { regions.performItemClick(null, 0, 0) }
        assertEquals("广东省 广州市 越秀区 北京街道", screen.text(R.id.address_p_c))
        screen.click(R.id.save)
        Device.waitUntil { screen.isFinishing }
        // cityId is read this time to show that the newly picked city is saved as an id.
        assertEquals("广东省 440100 越秀区 440104001", saved("province", "cityId", "country", "streetId"))
    }

    @Test
    fun addressOfAUserWithoutOneIsSavedFromTheFields() {
        // User 2 has no address, so the saved record is expected at index 1 of the addresses
        // array, after user 1's.
        val screen = open(MineEditAddressActivity::class.java, 2)
        screen.type(R.id.address_name, "李花")
        screen.type(R.id.address_desc, "中山路1号")
        screen.click(R.id.save)
        Device.waitUntil { screen.isFinishing }
        val address = server.data().getAsJsonArray("addresses")[1].asJsonObject
        assertEquals("2 李花 中山路1号", listOf("userId", "name", "address").joinToString(" ") { address[it].asString })
    }

    /**
     * Returns the view itself when it is a ListView, otherwise searches the children in order,
     * recursing into groups, and returns the first match or null.
     */
    private fun find(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
}
