/*
 * Tests binding a referrer code, skipping that step, and the recommend and QR code screens, all as
 * user 2 against a stub server. open signs in and starts a screen with the user fetched
 * synchronously through the HTTP client, and stored reads that user's record back from the server
 * data. For the QR screen a Glide model loader is prepended that records requests to the QR host
 * and fails them without going out. This lets the test check the requested address and the shown
 * text without a network.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RecommendTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun boot() {
        server = Device.boot()
    }

    /** Signs in as user 2 (no referrer) through user/third/login and opens the screen with user/my's user. */
    private fun open(cls: Class<*>): android.app.Activity {
        Device.signIn("tb_openid_1002")
        return Device.start(Intent(app, cls).putExtra("user", HttpControl.getInstance(app).user.execute().body()!!.value))
    }

    /**
     * Index 1 holds the user that open signs in as.
     */
    private fun stored() = server.data().getAsJsonArray("users")[1].asJsonObject

    @Test
    fun aKnownCodeBindsTheReferrer() {
        val screen = open(MineEditRecommendActivity::class.java)
        // bind types a code and taps bind; the empty code is refused with a toast before any
        // request.
        fun bind(code: String) {
            screen.findViewById<EditText>(R.id.recommend_code).setText(code)
            screen.findViewById<View>(R.id.bound).performClick()
        }
        bind("")
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast())
        bind("ZZZZZZ")
        // An unknown code ends in the generic error toast and leaves no pid stored.
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == "访问数据出错" }
        assertFalse(stored().has("pid"))
        bind("g7h8j9")
        Device.waitUntil { screen.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        // After the lower-case code is bound, the user's stored pid is 3.
        assertEquals(3, stored()["pid"].asInt)
        val next = Device.nextStarted()
        assertEquals(MineRecomActivity::class.java.name, next.component!!.className)
        // The next screen gets the user, whose recommend code is the one the recommend screen
        // shows for user 2.
        assertEquals("D4E5F6", (next.getSerializableExtra("user") as User).recommendCode)
    }

    @Test
    fun skippingSendsNoReferrer() {
        val screen = open(MineEditRecommendActivity::class.java)
        screen.findViewById<View>(R.id.next).performClick()
        Device.waitUntil { screen.isFinishing }
        // Skipping stores pid 0 and keeps the nickname; both are read as strings so one assertion
        // covers them.
        assertEquals("0 阿花", stored()["pid"].asString + " " + stored()["nickName"].asString)
        assertEquals(MineRecomActivity::class.java.name, Device.nextStarted().component!!.className)
    }

    @Test
    fun recommendShowsCodeAndCountAndItsQrCodeShares() {
        val recom = open(MineRecomActivity::class.java)
        // The recommend screen shows the user's code and a count of 1.
        assertEquals("D4E5F6 1", recom.findViewById<TextView>(R.id.recom_code).text.toString() + " " + recom.findViewById<TextView>(R.id.recom_count).text)
        recom.findViewById<View>(R.id.recom_qrcode).performClick()
        val intent = Device.nextStarted()
        // The QR button opens a page whose url is the share address followed by the user's id, 2.
        assertEquals(Constant.H5_SHARE_QRCODE + "2", intent.getStringExtra("url"))

        val asked = ArrayList<String>()
        // prepend places Offline ahead of Glide's own loaders for GlideUrl, so its handles check
        // runs first; other hosts fall through to the usual loaders.
        Glide.get(app).registry.prepend(GlideUrl::class.java, InputStream::class.java, Offline(asked))
        val qr = Device.start<QrCodeActivity>(intent)
        // asked is filled on a Glide worker thread, so reads here synchronize on the same list.
        Device.waitUntil { synchronized(asked) { asked.isNotEmpty() } }
        assertEquals("https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=" + stored()["qrcodeTicket"].asString, asked[0])
        // The expiry is formatted from the stored milliseconds with the default locale and time
        // zone, as the screen is expected to show it.
        assertEquals(listOf("阿花", "D4E5F6", SimpleDateFormat("yyyy-MM-dd").format(Date(stored()["qrcodeExpiried"].asLong))),
                listOf(R.id.nickName, R.id.recomCode, R.id.qrcodeExpiried).map { qr.findViewById<TextView>(it).text.toString() })
        qr.findViewById<View>(R.id.share).performClick()
        assertEquals(Constant.H5_SHARE_QRCODE + "2", OnekeyShare.lastShown.url)
        // The shared image is the logo served from the host's picture endpoint.
        assertEquals(Constant.HOST + "banner/pic?fileName=logo_show.png", OnekeyShare.lastShown.imageUrl)
    }

    @Test
    fun qrCodeWithoutAnAddressCloses() {
        // An empty url and a blank User are expected to make the screen finish at once.
        val qr = Device.start<QrCodeActivity>(Intent(app, QrCodeActivity::class.java).putExtra("url", "").putExtra("user", User()))
        assertTrue(qr.isFinishing)
    }

    /** Keeps Glide off the QR host written in the code: records the address asked for and fails the load. */
    private class Offline(val asked: MutableList<String>) : ModelLoaderFactory<GlideUrl, InputStream>, ModelLoader<GlideUrl, InputStream> {
        /**
         * Returns itself, so the one instance both builds and loads, and every load writes to the
         * same asked list.
         */
        override fun build(multiFactory: MultiModelLoaderFactory) = this
        override fun teardown() {}
        /**
         * Only addresses on the QR host are taken; any other GlideUrl goes to the next loader.
         */
        override fun handles(model: GlideUrl) = model.toStringUrl().startsWith("https://mp.weixin.qq.com/")
        /**
         * The model itself serves as cache key, so each address is keyed on its own.
         */
        override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options) =
                ModelLoader.LoadData(ObjectKey(model), object : DataFetcher<InputStream> {
                    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
                        // Locks the list the test reads from the main thread.
                        synchronized(asked) { asked.add(model.toStringUrl()) }
                        // Failing at once means no bytes are fetched and no image is decoded.
                        callback.onLoadFailed(IOException("offline"))
                    }
                    override fun cleanup() {}
                    override fun cancel() {}
                    override fun getDataClass() = InputStream::class.java
                    override fun getDataSource() = DataSource.REMOTE
                })
    }
}
