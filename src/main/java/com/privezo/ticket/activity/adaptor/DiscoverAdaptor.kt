package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.privezo.ticket.R
import com.privezo.ticket.activity.GoodsDetailActivity
import com.privezo.ticket.model.Goods
import com.privezo.ticket.util.StringUtils

/**
 * Goods of a channel as grid cells, after an optional header view and before an optional footer
 * view; in a GridLayoutManager the header and the footer take a whole row. A cell opens
 * GoodsDetailActivity for its goods.
 */
class DiscoverAdaptor(private var datas: List<Goods>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var headerView: View? = null
    private var footerView: View? = null

    fun setHeaderView(view: View?) {
        headerView = view
        notifyDataSetChanged()
    }

    fun setFooterView(view: View) {
        footerView = view
        notifyDataSetChanged()
    }

    fun clear() {
        datas = ArrayList()
    }

    fun addMore(more: List<Goods>) {
        datas = datas + more
    }

    private fun headerCount(): Int = if (headerView == null) 0 else 1

    override fun getItemCount(): Int = headerCount() + datas.size + (if (footerView == null) 0 else 1)

    override fun getItemViewType(position: Int): Int = when {
        position < headerCount() -> TYPE_HEADER
        position >= headerCount() + datas.size -> TYPE_FOOTER
        else -> TYPE_GOODS
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                        if (getItemViewType(position) == TYPE_GOODS) 1 else manager.spanCount
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> object : RecyclerView.ViewHolder(headerView!!) {}
        TYPE_FOOTER -> object : RecyclerView.ViewHolder(footerView!!) {}
        else -> GoodsHolder(LayoutInflater.from(context).inflate(R.layout.goods_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GoodsHolder) holder.bind(datas[position - headerCount()])
    }

    inner class GoodsHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val goods_pic = view.findViewById<ImageView>(R.id.goods_pic)
        private val goods_name = view.findViewById<TextView>(R.id.goods_name)
        private val goods_tag1 = view.findViewById<TextView>(R.id.goods_tag1)
        private val goods_tag2 = view.findViewById<TextView>(R.id.goods_tag2)
        private val goods_coupon = view.findViewById<TextView>(R.id.goods_coupon)
        private val goods_price_int = view.findViewById<TextView>(R.id.goods_price_int)
        private val goods_price_dec = view.findViewById<TextView>(R.id.goods_price_dec)
        private val goods_org_price = view.findViewById<TextView>(R.id.goods_org_price)
        private val biz30day = view.findViewById<TextView>(R.id.biz_thirty_day)

        // Binds as GoodsAdaptor does: up to two tags, the price split after the point, the struck
        // original price and the 30-day sales.
        fun bind(goods: Goods) {
            Glide.with(context).load(goods.pic).into(goods_pic)
            goods_name.text = goods.name
            goods_tag1.visibility = View.GONE
            goods_tag2.visibility = View.GONE
            if (StringUtils.isNotEmpty(goods.tag)) {
                val tags = goods.tag.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                goods_tag1.text = tags[0]
                goods_tag1.visibility = View.VISIBLE
                if (tags.size >= 2) {
                    goods_tag2.text = tags[1]
                    goods_tag2.visibility = View.VISIBLE
                }
            }
            goods_coupon.text = "立减${goods.coupon}元"
            val priceStr = goods.sellPrice.toString()
            goods_price_int.text = priceStr.substring(0, priceStr.indexOf(".") + 1)
            goods_price_dec.text = priceStr.substring(priceStr.indexOf(".") + 1)
            goods_org_price.text = "" + goods.price
            goods_org_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            biz30day.text = (goods.biz30day ?: 0).toString()
            itemView.setOnClickListener {
                val intent = Intent(context, GoodsDetailActivity::class.java)
                intent.putExtra("goodsId", goods.id)
                intent.putExtra("itemId", goods.thirdId)
                context.startActivity(intent)
            }
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_GOODS = 1
        private const val TYPE_FOOTER = 2
    }
}
