/*
 * Shows a goods item's coupon page in a WebView, and closes the screen when the launching intent
 * lacks a serializable "goods" entry or its coupon URL is empty. onCreate inflates the layout,
 * then setupView binds the views, setListener wires the title-bar buttons and fillData configures
 * and loads the WebView, an order the nullable view fields depend on. A WebViewClient watches
 * navigation and passes digits from a finished paysuc.html? URL to HttpControl's saveTempOrder
 * call. Back presses, from the title bar or the hardware key, step back through WebView history
 * before leaving the screen.
 */
package com.privezo.ticket.activity

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.net.http.SslError
import android.widget.LinearLayout
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.GoodsVO
import java.util.regex.Pattern
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GoodsCouponActivity : BaseActivity() {

    /**
     * These view references stay null until setupView runs; every later use dereferences them with
     * !!, so calling setListener or fillData first would throw.
     */
    private var goods_coupon_title_name:TextView? = null
    private var goods_coupon:WebView? = null
    private var back: LinearLayout? = null
    private var close:LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.goods_coupon)
        setupView()
        setListener()
        fillData()
    }

    override fun setupView() {
        goods_coupon_title_name = findViewById(R.id.goods_coupon_title_name) as TextView
        goods_coupon = findViewById(com.privezo.ticket.R.id.goods_coupon) as WebView
        back = findViewById(com.privezo.ticket.R.id.back) as LinearLayout
        close = findViewById(R.id.close) as LinearLayout
    }

    override fun setListener() {
        // Title-bar back walks WebView history first and finishes only when there is none; unlike
        // onKeyDown it does not check the current URL.
        back!!.setOnClickListener{
            Log.i("backUrl:", goods_coupon!!.getUrl() ?: "")
            if (goods_coupon!!.canGoBack()) {
                goods_coupon!!.goBack()
            } else {
                finish()
            }
        }
        // Close leaves at once, whatever history the WebView holds.
        close!!.setOnClickListener{
            finish()
        }
    }


    override fun fillData() {
        val bundle = getIntent().extras
        if (bundle != null) {
            // The entry is read twice, and the cast throws ClassCastException if the serializable
            // is some other type.
            if (bundle.getSerializable("goods") != null) {
                val goods = bundle.getSerializable("goods") as GoodsVO

                goods_coupon!!.getSettings().setJavaScriptEnabled(true) ///设置是否要出现JavaScript代码，如果需要，那么就设置为true，否则为false
                goods_coupon!!.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
                // setMixedContentMode exists only from API 21, and compatibility mode lets an
                // HTTPS page load some HTTP subresources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    goods_coupon!!.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
                }
                goods_coupon!!.setWebChromeClient(object : WebChromeClient() {
                    /**
                     * 如果要获取WebView中的title，就必须重写这个方法
                     * 其传递的参数title 就是就是HTML页面中 title标记的内容
                     */
                    override fun onReceivedTitle(view: WebView, title: String) {
                        super.onReceivedTitle(view, title)
                    }
                })
                goods_coupon!!.setWebViewClient(object : WebViewClient() {
                    override fun onLoadResource(view: WebView, url: String) {
                        super.onLoadResource(view, url)
                        Log.i("onLoadResource", url)
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        // Example: for a URL ending in paysuc.html?orderIds=123,456 the first find
                        // captures only "123", since \d+ stops at the comma; a URL without
                        // orderIds followed by digits makes no request.
                        if (url.contains("paysuc.html?")) {
                            Log.i("onPageFinished", url)
                            val pattern = Pattern.compile("orderIds=(\\d+)")
                            val matcher = pattern.matcher(url)
                            if (matcher.find()) {
                                val orderIds = matcher.group(1)
                                val call = HttpControl.getInstance(this@GoodsCouponActivity).saveTempOrder(orderIds)
                                call.enqueue(object : Callback<BaseResult> {
                                    // The request runs asynchronously; a transport failure shows a
                                    // toast, while an HTTP-level failure in onResponse is only
                                    // logged with the ids.
                                    override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                                        Log.e("onFailure", t.message, t)
                                        showToast("访问数据出错")
                                    }

                                    override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
                                        if (isHttpFailed(response)) {
                                            Log.e("保存临时订单出错", orderIds)
                                        }
                                    }
                                })
                            }
                        }
                    }

                    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                        // Cancelling rejects every certificate error, so a page or resource with a
                        // bad certificate does not load.
                        handler.cancel()
                    }

                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        Log.i("shouldOverrideUrl", url)
                        // Returning true for any non-http(s) scheme stops the WebView from loading
                        // it, and nothing else handles it here.
                        if (!url.startsWith("http:") && !url.startsWith("https:")) {
                            return true
                        } else {
                            view.loadUrl(url)
                            return false
                        }
                    }
                })

                // A null or empty coupon URL closes the screen; any other is loaded.
                if (goods.getCouponUrl() != null && "" != goods.getCouponUrl()) {
                    goods_coupon!!.loadUrl(goods.getCouponUrl())
                } else {
                    finish()
                }
            } else {
                // Both missing-data branches toast and finish, so the screen never stays open
                // without a goods object.
                showToast("获取数据失败")
                finish()
            }
        } else {
            showToast("获取数据失败")
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Log.i("backUrl:", goods_coupon!!.getUrl() ?: "")
        val backUrl = goods_coupon!!.getUrl() ?: ""
        // Before a page has begun loading getUrl() is null, which reads as an empty URL here.
        if (!backUrl.contains("/detail.htm?") && !backUrl.contains("/item.htm?")) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (goods_coupon!!.canGoBack()) {
                    goods_coupon!!.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // The Umeng analytics calls pair with the lifecycle callbacks, each made after the
        // matching super call.
        MobclickAgent.onPause(this)
    }
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

}
