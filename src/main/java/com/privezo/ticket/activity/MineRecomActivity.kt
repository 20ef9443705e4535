/*
 * Shows the recommendation code and count of the user passed in the intent, and opens
 * QrCodeActivity with that user when the QR area is tapped. If the user extra is missing, the page
 * closes at once. Analytics session reporting is paired across onResume and onPause.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Constant

import java.io.Serializable

/**
 * 我的推荐页面
 */
class MineRecomActivity :BaseActivity() {
    private var user: User? = null
    private lateinit var recom_code: TextView
    private lateinit var recom_count: TextView
    private lateinit var recom_qrcode: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_recom)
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

    override fun setupView() {
        recom_code = findViewById(R.id.recom_code)
        recom_count = findViewById(R.id.recom_count)
        recom_qrcode = findViewById(R.id.recom_qrcode)
    }

    override fun fillData() {
        val extras = intent.extras
        if (extras != null && extras.getSerializable("user") != null) {
            user = extras.getSerializable("user") as User
            recom_code.text = user?.recommendCode
            // When the count is null, the TextView keeps whatever text the layout gave it.
            if (user?.recommendCount != null) {
                recom_count.text = user?.recommendCount.toString()
            }
        } else {
            showToast("获取数据失败")
            finish()
        }
    }

    override fun setListener() {
        recom_qrcode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MineRecomActivity, QrCodeActivity::class.java)
                //添加bundle
                intent.putExtra("url", Constant.H5_SHARE_QRCODE + user!!.id!!)
                intent.putExtra("user", user as Serializable)
                startActivity(intent)
            }
        })
    }
}
