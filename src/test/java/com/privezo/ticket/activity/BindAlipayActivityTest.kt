/*
 * Robolectric tests for BindAlipayActivity, the screen that saves an account and a real name for
 * the signed-in user. Each test boots a fresh ApiServer with Device.boot and signs in by a
 * third-party id. It fetches that user from the server through HttpControl, passes it in as the
 * "user" extra, then fills both fields and taps save. Outcomes are read three ways: the latest
 * toast text, whether the activity is finishing, and the "users" array the server holds.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.http.HttpControl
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
class BindAlipayActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        // The server is kept so that tests can read its stored users after a save.
        server = Device.boot()
    }

    /** Opens the screen as a user signed in by tbThirdId, with that user from user/my. */
    private fun open(third: String): BindAlipayActivity {
        Device.signIn(third)
        // The "user" extra is the server's own record of the signed-in user, so fields the screen
        // prefills, such as the real name checked below, come from the server data.
        val intent = Intent(app, BindAlipayActivity::class.java).putExtra("user", HttpControl.getInstance(app).user.execute().body()!!.value).putExtra("field", "alipay")
        return Device.start(intent)
    }

    private fun BindAlipayActivity.save(account: String, name: String): String? {
        findViewById<EditText>(R.id.alipayAccount).setText(account)
        findViewById<EditText>(R.id.realName).setText(name)
        // Resetting first means the text returned belongs to this click. Without it, waitUntil
        // would pass at once on a toast from an earlier save in the same test.
        ShadowToast.reset()
        findViewById<View>(R.id.save).performClick()
        // The save can answer after performClick returns, so the helper waits for a toast before
        // reading it.
        Device.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * The tests read index 1 as the record of the user signed in as tb_openid_1002.
     */
    private fun user(index: Int) = server.data().getAsJsonArray("users")[index].asJsonObject

    @Test
    fun savesAccountAndNameAndCloses() {
        val screen = open("tb_openid_1002")
        assertEquals("李花", screen.findViewById<EditText>(R.id.realName).text.toString())
        assertEquals("修改成功", screen.save("lihua@example.com", "李华"))
        assertTrue(screen.isFinishing)
        assertEquals("lihua@example.com", user(1).get("alipay").asString)
        assertEquals("李华", user(1).get("name").asString)
    }

    @Test
    fun emptyInputsAndAnAccountBoundElsewhereAreRefused() {
        val screen = open("tb_openid_1002")
        assertEquals("请输入账号", screen.save("", "李华"))
        assertEquals("请输入真实姓名", screen.save("lihua@example.com", ""))
        val notice = screen.findViewById<View>(R.id.notifyHavenBind)
        assertEquals(View.GONE, notice.visibility)
        // This account is refused as already bound. The screen shows the notice and stays open,
        // and the server's user gains no "alipay" field.
        assertEquals("修改失败", screen.save("13800000001", "李华"))
        assertEquals(View.VISIBLE, notice.visibility)
        assertFalse(user(1).has("alipay"))
        screen.findViewById<View>(R.id.iSee).performClick()
        assertEquals(View.GONE, notice.visibility)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun withoutTheUserExtraItCloses() {
        // With no "user" extra the activity shows the error toast and finishes while it starts.
        val screen = Device.start<BindAlipayActivity>(Intent(app, BindAlipayActivity::class.java).putExtra("field", "alipay"))
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }
}
