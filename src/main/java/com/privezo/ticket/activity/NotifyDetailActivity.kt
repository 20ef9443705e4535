/*
 * Displays one notification passed as the Serializable extra "notify". It shows an icon chosen by
 * the notification's type, its title, and a month-day and 24-hour timestamp. Its HTML body is
 * loaded into a WebView from Constant.H5_NOTIFY_CONTENT with the notification id appended. When
 * the bundle or the extra is absent, it shows a toast and finishes instead. Setup runs as
 * setupView, setListener, fillData, so the view fields are set before fillData uses them.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.model.Notification
import com.privezo.ticket.util.Constant
import java.text.SimpleDateFormat

/**
 * Description: 消息详情
 */
class NotifyDetailActivity : BaseActivity() {

    private var stock_buy_back: LinearLayout? = null
    private var notify_mark: ImageView? = null
    private var notify_title: TextView? = null
    private var notify_time: TextView? = null
    private var notify_content: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notify_detail)
        setupView()
        setListener()
        fillData()
    }

    override fun setupView() {
        stock_buy_back = findViewById(com.privezo.ticket.R.id.stock_buy_back) as LinearLayout
        notify_mark    = findViewById(R.id.notify_mark) as ImageView
        notify_title   = findViewById(R.id.notify_title) as TextView
        notify_time    = findViewById(R.id.notify_time) as TextView
        notify_content = findViewById(R.id.notify_content) as WebView
    }

    override fun setListener() {
        stock_buy_back!!.setOnClickListener { finish() }
    }

    override fun fillData() {
        val bundle = intent.extras

        // Checking both the bundle and the extra means the cast below only runs when a "notify"
        // value is present.
        if (null == bundle || null == bundle.getSerializable("notify")) {
            showToast("获取数据失败")
            finish()
        } else {
            val notify = bundle.getSerializable("notify") as Notification
            // Only type 1 gets the seckill icon; every other type value gets the system icon.
            if (notify.type == 1) {
                notify_mark!!.setImageResource(R.drawable.notify_seckill)
            } else {
                notify_mark!!.setImageResource(R.drawable.notify_system)
            }
            notify_title!!.text = notify.title
            // The pattern "MM-dd HH:mm" prints month, day, hour and minute with no year, using the
            // default locale and time zone.
            val sdf = SimpleDateFormat("MM-dd HH:mm")
            notify_time!!.text = sdf.format(notify.notifyTime)

            val settings = notify_content!!.settings
            settings.javaScriptEnabled = true
            settings.defaultTextEncodingName = "UTF-8"

            notify_content!!.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }
            }
            // The id is appended directly after the base address, so the loaded URL is the
            // constant followed by the id's text.
            notify_content!!.loadUrl(Constant.H5_NOTIFY_CONTENT + notify.id!!)
        }
    }
}
