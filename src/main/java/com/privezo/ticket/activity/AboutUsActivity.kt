/*
 * Shows the About screen: the installed app version and a customer-service WeChat ID fetched from
 * the server, plus a tappable row that closes the screen. onCreate runs the BaseActivity hooks in
 * order: find views, attach listeners, then fill data.
 */
package com.privezo.ticket.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

class AboutUsActivity: BaseActivity() {
    private var version: TextView? = null
    private var link_weChat: TextView? = null
    private var stock_buy_back: LinearLayout? = null

    /**
     * Order matters: setListener and fillData use the view fields with !!, so setupView must run
     * first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_us)
        setupView()
        setListener()
        fillData()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * Reads versionName from this app's own package info; if the package lookup throws, the bare
     * label is returned without a number.
     */
    private val versionText: String
        get() {
            val label = "版本"
            try {
                val pm = packageManager
                val pi = pm.getPackageInfo(packageName, 0)
                return "版本 " + pi.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                return label
            }

        }

    override fun setupView() {
        version = findViewById(R.id.version) as TextView
        link_weChat = findViewById(R.id.link_weChat) as TextView
        stock_buy_back = findViewById(com.privezo.ticket.R.id.stock_buy_back) as LinearLayout
    }

    override fun setListener() {
        stock_buy_back!!.setOnClickListener { finish() }
    }

    /**
     * The version text is set right away, and the WeChat label only when the "weChat" system
     * parameter request succeeds.
     */
    override fun fillData() {
        version!!.text = versionText

        api().getSystemPara("weChat").execute(onSuccess@ {
            link_weChat!!.text = "客服微信：" + it.value.value
            return@onSuccess
        })
    }
}
