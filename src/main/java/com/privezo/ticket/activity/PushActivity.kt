/*
 * Opens a web page for a push notification. The address comes from the "url" string extra, or,
 * failing that, from the content of the MiPushMessage under "key_message". Both the on-screen back
 * button and the system back key start HomeActivity before finishing, so leaving this screen lands
 * on the home screen.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.xiaomi.mipush.sdk.MiPushMessage
import com.privezo.ticket.R
import com.privezo.ticket.util.StringUtils

/**
 * Description: 推送消息页面
 */
class PushActivity : BaseActivity() {
    private var pb_webview: WebView? = null
    private var stock_buy_back: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.public_layout)
        setupView()
        setListener()
        fillData()
    }

    override fun setupView() {
        pb_webview = findViewById(R.id.pb_webview) as WebView
        stock_buy_back = findViewById(com.privezo.ticket.R.id.stock_buy_back) as LinearLayout
    }

    override fun setListener() {
        stock_buy_back!!.setOnClickListener {
            val intent = Intent(this@PushActivity, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun fillData() {
        // With "" as the default, an absent key gives an empty string rather than null, which
        // sends control to the push message fallback.
        var url = intent.extras!!.getString("url", "")
        if (StringUtils.isEmpty(url)) {
            // The cast assumes the intent carries a MiPushMessage whenever "url" is empty.
            val message = intent.getSerializableExtra("key_message") as MiPushMessage
            url = message.content
            if (StringUtils.isEmpty(url)) {
                finish()
            }
        }
        val settings = pb_webview!!.settings
        settings.javaScriptEnabled = true
        settings.defaultTextEncodingName = "UTF-8"
        pb_webview!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        pb_webview!!.loadUrl(url)
    }

    override fun onBackPressed() {
        // Runs the default back handling first, then starts HomeActivity just as the on-screen
        // back button does.
        super.onBackPressed()
        val intent = Intent(this@PushActivity, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

}
