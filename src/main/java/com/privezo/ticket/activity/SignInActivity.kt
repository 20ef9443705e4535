/*
 * Loads the sign-in page at Constant.H5_SIGN_IN in a WebView with JavaScript on and an
 * InterfaceForH5 bridge, keeping followed links in the same view. It also reports the activity's
 * resume and pause to MobclickAgent for usage analytics. onCreate runs setupView, setListener and
 * fillData in that order, so the view fields are set before they are dereferenced.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.InterfaceForH5

class SignInActivity : BaseActivity() {
    private var sign_in_back: LinearLayout? = null
    private var sign_in_content: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sign_in)
        setupView()
        setListener()
        fillData()
    }

    override fun setupView() {
        sign_in_back = findViewById(R.id.sign_in_back) as LinearLayout
        sign_in_content = findViewById(R.id.sign_in_content) as WebView
    }

    override fun setListener() {
        sign_in_back!!.setOnClickListener { finish() }
    }

    override fun fillData() {
        val settings = sign_in_content!!.settings
        settings.javaScriptEnabled = true
        settings.defaultTextEncodingName = "UTF-8"

        sign_in_content!!.addJavascriptInterface(InterfaceForH5(this), "InterfaceForH5")

        sign_in_content!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        sign_in_content!!.loadUrl(Constant.H5_SIGN_IN)
    }

    override fun onResume() {
        super.onResume()
        // MobclickAgent's onResume and onPause calls are paired across the lifecycle, so the
        // analytics session for this screen has both a start and an end.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

}
