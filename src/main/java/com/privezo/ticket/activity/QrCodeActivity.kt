/*
 * Shows the share QR code of the user passed in the intent and lets that user share their link.
 * fillData checks the extras, then asks HttpControl.getShareInfo for the user's nickname,
 * recommend code, expiry and QR ticket, and fills the views from the reply. The share button
 * builds the same H5 link that MineRecomActivity passes in as "url". It uses the intent's user id,
 * not the reply.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.privezo.ticket.R
import com.privezo.ticket.base.model.GeneralResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.StringUtils

import java.text.SimpleDateFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 二维码页面展示
 */
class QrCodeActivity : BaseActivity() {
    private var user: User? = null
    private lateinit var stock_buy_back: LinearLayout
    private lateinit var qrcode: ImageView
    private lateinit var nickName: TextView
    private lateinit var recomCode: TextView
    private lateinit var qrcodeExpiried: TextView
    private lateinit var share: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qrcode)
        setupView()
        setListener()
        fillData()
    }

    override fun setupView() {
        stock_buy_back = findViewById(com.privezo.ticket.R.id.stock_buy_back)
        nickName = findViewById(R.id.nickName)
        recomCode = findViewById(R.id.recomCode)
        qrcodeExpiried = findViewById(R.id.qrcodeExpiried)
        qrcode = findViewById(R.id.qrcode)
        share = findViewById(com.privezo.ticket.R.id.share)
    }

    override fun fillData() {
        val extras = intent.extras
        val url = extras!!.getSerializable("url")!!
        // Both extras are preconditions: an empty url or a missing user closes the page before any
        // request is made. The url value itself is not used after this check.
        if (StringUtils.isEmpty(url.toString()) || extras.getSerializable("user") == null){
            finish()
            return
        }
       user = extras.getSerializable("user") as User


        HttpControl.getInstance(this).getShareInfo(user!!.id).enqueue(object : Callback<GeneralResult<User>> {
            override fun onFailure(c: Call<GeneralResult<User>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                showToast("访问数据出错")
            }

            override fun onResponse(c: Call<GeneralResult<User>>, response: Response<GeneralResult<User>>) {
                // On a failed reply only a toast is shown, and the views keep their layout text.
                if (isHttpFailed(response)) {
                    showToast("访问数据出错")
                    return
                }
                // This local user is the server's reply and shadows the field, so the field keeps
                // the intent's user that the share button reads.
                val user = response.body()!!.value
                nickName.text = user.nickName
                recomCode.text = user.recommendCode
                // Only the day is shown, and it is formatted in the device's default time zone.
                val format = SimpleDateFormat("yyyy-MM-dd")
                qrcodeExpiried.text = format.format(user.qrcodeExpiried)
                // The QR image is fetched from the remote show-qrcode URL keyed by the ticket in
                // the reply, not generated on the device.
                Glide.with(this@QrCodeActivity)
                        .load("https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=" + user.qrcodeTicket)
                        .into(qrcode)
            }

        })
    }

    override fun setListener() {
        stock_buy_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The share thumbnail is a fixed image served from Constant.HOST.
                val imgUrl = Constant.HOST + "banner/pic?fileName=logo_show.png"
                val url = Constant.H5_SHARE_QRCODE + user!!.id!!
                showShare(this@QrCodeActivity, "专业买手推荐海量淘宝、天猫等百万家信誉商家最新折扣、优惠券", "券客：先领券-再淘宝 精选海量淘宝优惠券", url, imgUrl)
            }
        })
    }
}
