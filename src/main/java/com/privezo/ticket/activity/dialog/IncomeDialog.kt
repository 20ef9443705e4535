/*
 * Shows one goods item passed in the launching Intent, with an optional income figure, and lets
 * the user open its detail page or close. onCreate binds the views, attaches the listeners, then
 * reads "goodsVO" and "interest" from the extras and fills the views. The listeners read goodsVO
 * only when clicked, and by then onCreate has already set it.
 */
package com.privezo.ticket.activity.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.privezo.ticket.R
import com.privezo.ticket.activity.GoodsDetailActivity
import com.privezo.ticket.model.GoodsVO
import com.privezo.ticket.util.StringUtils

/**
 * 查询收益
 */
class IncomeDialog() : Activity() {

    private var goods_detail: Button? = null
    private var income_text: TextView? = null
    private var close: Button? = null
    private var income: TextView? = null
    private var goods_desc: TextView? = null
    private var goods_price: TextView? = null
    private var goods_org_price: TextView? = null // "原价："
    private var goods_pic: ImageView? = null
    private var goodsVO: GoodsVO? = null

    private fun initView() {
        close = findViewById(R.id.close) as Button
        goods_detail = findViewById(R.id.goods_detail) as Button
        income = findViewById(R.id.income) as TextView
        income_text = findViewById(R.id.income_text) as TextView
        goods_desc = findViewById(com.privezo.ticket.R.id.goods_desc) as TextView
        goods_price = findViewById(R.id.goods_price) as TextView
        goods_org_price = findViewById(com.privezo.ticket.R.id.goods_org_price) as TextView
        goods_pic = findViewById(R.id.goods_pic) as ImageView
    }

    private fun setListener() {
        goods_detail!!.setOnClickListener {
            val intent = Intent(this, GoodsDetailActivity::class.java)
            // The detail screen receives two identifiers: the goods id under "goodsId" and its
            // thirdId under "itemId".
            intent.putExtra("goodsId", goodsVO!!.id)
            intent.putExtra("itemId", goodsVO!!.thirdId)
            startActivity(intent)
            // Finishing here removes this dialog from the back stack, so going back from the
            // detail page skips it.
            finish()
        }

        close!!.setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.income_dialog)

        initView()
        setListener()

        val extras = intent.extras
        // The caller must put a GoodsVO under "goodsVO". If it is absent, the cast throws and
        // onCreate fails.
        goodsVO = extras.get("goodsVO") as GoodsVO
        var interest = extras.getString("interest")

        // An empty interest hides both the label and the value. INVISIBLE keeps their layout
        // space, so the other views do not shift.
        if (StringUtils.isEmpty(interest)){
            income!!.visibility = View.INVISIBLE
            income_text!!.visibility = View.INVISIBLE
        } else {
            income!!.visibility = View.VISIBLE
            income_text!!.visibility = View.VISIBLE
            income!!.text = interest
        }
        goods_desc!!.text = goodsVO!!.title
        goods_price!!.text = goodsVO!!.sellPrice.toString()
        goods_org_price!!.text = " 原价：" + goodsVO!!.price.toString()
        // The coupon is placed inside the button label. For example, a coupon of 5 gives "立减5元".
        goods_detail!!.text = "立减" + goodsVO!!.coupon + "元"
        Glide.with(this).load(goodsVO!!.detailPic).into(goods_pic!!)

    }

}
