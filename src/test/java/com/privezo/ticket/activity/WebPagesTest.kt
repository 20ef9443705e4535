/*
 * Robolectric tests of the screens that show a WebView. Each screen is opened through open, which
 * puts the pairs into the intent as Serializable extras and starts it with Device.start. The
 * screen is then checked through the WebView's Robolectric shadow, whose lastLoadedUrl is the last
 * URL it was told to load. back clicks the given view and requires the activity to be finishing at
 * once.
 */
package com.privezo.ticket.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.InterfaceForH5
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
    }

    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, java.io.Serializable>): T {
        val intent = Intent(app, cls)
        for ((k, v) in extras) intent.putExtra(k, v)
        return Device.start(intent)
    }

    private fun web(page: Activity, id: Int) = shadowOf(page.findViewById<WebView>(id))

    private fun back(page: Activity, id: Int) {
        page.findViewById<View>(id).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun signInLoadsTheH5PageWithItsInterfaceAndBackCloses() {
        val page = open(SignInActivity::class.java)
        assertEquals(Constant.H5_SIGN_IN, web(page, R.id.sign_in_content).lastLoadedUrl)
        // The page must register an InterfaceForH5 under the name "InterfaceForH5", the name page
        // scripts reach it by.
        assertTrue(web(page, R.id.sign_in_content).getJavascriptInterface("InterfaceForH5") is InterfaceForH5)
        back(page, R.id.sign_in_back)
    }

    @Test
    fun publicPageLoadsItsUrlWithTheStoredTokenAsCookieForTheAppsHostOnly() {
        val token = Device.signIn("tb_openid_1001")
        // Built on the server's base URL, so the page is on the app's own host, where the token
        // cookie belongs.
        val url = server.baseUrl() + "coupon/560000154"
        val page = open(PublicLayoutActivity::class.java, "url" to url)
        assertEquals(url, web(page, R.id.pb_webview).lastLoadedUrl)
        // The cookie holds only the token from signIn, as "token=<value>".
        assertEquals("token=$token", CookieManager.getInstance().getCookie(url))
        val view = page.findViewById<WebView>(R.id.pb_webview)
        // A link to another host returns true, so the WebView does not follow it by itself; the
        // next line shows the screen then loads it anyway.
        assertTrue(web(page, R.id.pb_webview).webViewClient.shouldOverrideUrlLoading(view, "https://other.example/a"))
        assertEquals("https://other.example/a", web(page, R.id.pb_webview).lastLoadedUrl)
        // A second screen opened straight on the other host must leave no cookie there: the token
        // goes to the app's host only.
        open(PublicLayoutActivity::class.java, "url" to "https://other.example/b")
        assertNull(CookieManager.getInstance().getCookie("https://other.example/"))
        back(page, R.id.stock_buy_back)
    }

    @Test
    fun mineQrcodeLoadsItsUrlAndBackCloses() {
        // + 1 appends the digit to the constant's text, so the expected URL is that string ending
        // in "1".
        val page = open(MineQrcodeActivity::class.java, "url" to Constant.H5_SHARE_QRCODE + 1)
        assertEquals(Constant.H5_SHARE_QRCODE + 1, web(page, R.id.pb_webview).lastLoadedUrl)
        back(page, R.id.stock_buy_back)
    }

    @Test
    fun pushPageLoadsItsUrlOrTheMessageContentAndBackOpensHome() {
        val url = server.baseUrl() + "item/560000154"
        val page = open(PushActivity::class.java, "url" to url)
        assertEquals(url, web(page, R.id.pb_webview).lastLoadedUrl)
        back(page, R.id.stock_buy_back)
        // Back here does more than finish: it also starts HomeActivity.
        assertEquals(HomeActivity::class.java.name, Device.nextStarted().component!!.className)
        // An empty url extra is not loaded; the page falls back to the message, built with the URL
        // as its first argument.
        val pushed = open(PushActivity::class.java, "url" to "", "key_message" to MiPushMessage(url, 0))
        assertEquals(url, web(pushed, R.id.pb_webview).lastLoadedUrl)
        // With no url extra at all, the message is used the same way.
        assertEquals(url, web(open(PushActivity::class.java, "key_message" to MiPushMessage(url, 0)), R.id.pb_webview).lastLoadedUrl)
        // The system back key takes the same path as the back view: finish, then HomeActivity.
        pushed.onBackPressed()
        assertTrue(pushed.isFinishing)
        assertEquals(HomeActivity::class.java.name, Device.nextStarted().component!!.className)
    }
}
