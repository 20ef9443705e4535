/*
 * Loads the page named by the "url" extra into a WebView with JavaScript on and an InterfaceForH5
 * bridge exposed to it. Before each load, whether the first one or a link followed inside the
 * view, synToken may write the stored token as a cookie for that URL. Returning true from
 * shouldOverrideUrlLoading after loading the URL itself keeps every navigation inside this WebView
 * and routes it through that check.
 */
package com.privezo.ticket.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.privezo.ticket.R
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.InterfaceForH5
import com.privezo.ticket.util.StringUtils

/**
 * 公共页面展示
 */
class PublicLayoutActivity : BaseActivity() {
    private lateinit var pb_webview: WebView
    private lateinit var stock_buy_back: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.public_layout)
        setupView()
        setListener()
        fillData()
    }

    override fun setupView() {
        pb_webview = findViewById<WebView>(R.id.pb_webview)
        stock_buy_back = findViewById<LinearLayout>(com.privezo.ticket.R.id.stock_buy_back)
    }

    override fun fillData() {
        // The extra is required, because missing extras or a missing url throws here.
        val url = intent.extras!!.getSerializable("url")!!
        if (StringUtils.isEmpty(url.toString())){
            finish();
        }
        val webSetting: WebSettings = pb_webview.getSettings()
        webSetting.javaScriptEnabled = true
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.defaultTextEncodingName = "UTF-8"
        // Pages loaded here can call the bridge under the JavaScript name InterfaceForH5.
        pb_webview.addJavascriptInterface(InterfaceForH5(this), "InterfaceForH5")
        pb_webview.setWebViewClient(object :WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                synToken(url)
                view.loadUrl(url)
                return true
            }
        })
        // The first page is loaded by loadUrl, which does not go through shouldOverrideUrlLoading,
        // so its token is synced here.
        synToken(url.toString())
        pb_webview.loadUrl(url.toString())
    }

    /**
     * The token goes only to the app's own host, never to a page linked from it.
     */
    private fun synToken(url: String) {
        if (Uri.parse(url).host == Uri.parse(Constant.HOST).host) synCookies(this, url, "token=" + getSharePreference("token"))
    }

    override fun setListener() {
        stock_buy_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
