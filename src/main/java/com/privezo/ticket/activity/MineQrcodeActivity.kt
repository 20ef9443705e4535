/*
 * Shows a web page whose address arrives in the launching intent's extras under "url", inside a
 * WebView that keeps every followed link in the same view and exposes an InterfaceForH5 bridge to
 * the page's JavaScript. onCreate inflates the layout, then calls setupView, setListener and
 * fillData in that order, because the later two dereference the view fields that setupView fills.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.privezo.ticket.R
import com.privezo.ticket.util.InterfaceForH5
import com.privezo.ticket.util.StringUtils

/**
 * Description: 我的二维码
 */
class MineQrcodeActivity : BaseActivity() {

    private var pb_webview: WebView? = null
    private var stock_buy_back: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_qrcode)
        setupView()
        setListener()
        fillData()
    }

    override fun setupView() {
        pb_webview = findViewById(R.id.pb_webview) as WebView
        stock_buy_back = findViewById(com.privezo.ticket.R.id.stock_buy_back) as LinearLayout
    }

    override fun setListener() {
        stock_buy_back!!.setOnClickListener { finish() }
    }

    override fun fillData() {
        val url = intent.extras!!.getSerializable("url")!!.toString()
        if (StringUtils.isEmpty(url)) {
            finish()
        }
        val settings = pb_webview!!.settings
        settings.javaScriptEnabled = true
        settings.defaultTextEncodingName = "UTF-8"

        // Registered before loadUrl so the page's scripts can reach the bridge under the name
        // "InterfaceForH5" from the first load.
        pb_webview!!.addJavascriptInterface(InterfaceForH5(this), "InterfaceForH5")

        pb_webview!!.webViewClient = object : WebViewClient() {
            // Loading the link in the same view and returning true keeps navigation inside this
            // WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        pb_webview!!.loadUrl(url)
    }

}
