/*
 * Binds a list of Goods to goods_item rows and opens GoodsDetailActivity when a row is tapped. The
 * constructor stores the list and Context in the inherited datas and context fields, and getView
 * reads from them. Each row keeps its child views in a ViewHolder held as the row's tag, and every
 * bind refills those views from the item at that position.
 */
package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.content.Intent
import android.graphics.Paint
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

class GoodsAdaptor(datas: List<Goods>, context: Context) : MyAdaptor<Goods>() {
    init {
        this.datas = datas
        this.context = context
    }

    /**
     * Builds the row for this position. A recycled convertView is reused through its tagged
     * ViewHolder; otherwise goods_item is inflated without being attached to parent.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        var viewHolder: GoodsAdaptor.ViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.goods_item,parent,false)
            viewHolder = ViewHolder()
            // 获取viewHolder中控件的组件所在的view,也就是convertView
            viewHolder.goods_pic = view!!.findViewById<View>(R.id.goods_pic) as ImageView
            viewHolder.goods_name = view.findViewById<View>(com.privezo.ticket.R.id.goods_name) as TextView
            viewHolder.goods_tag1 = view.findViewById<View>(com.privezo.ticket.R.id.goods_tag1) as TextView
            viewHolder.goods_tag2 = view.findViewById<View>(com.privezo.ticket.R.id.goods_tag2) as TextView
            viewHolder.goods_coupon = view.findViewById<View>(com.privezo.ticket.R.id.goods_coupon) as TextView
            viewHolder.goods_price_int = view.findViewById<View>(com.privezo.ticket.R.id.goods_price_int) as TextView
            viewHolder.goods_price_dec = view.findViewById<View>(com.privezo.ticket.R.id.goods_price_dec) as TextView
            viewHolder.goods_org_price = view.findViewById<View>(com.privezo.ticket.R.id.goods_org_price) as TextView
            viewHolder.biz30day = view.findViewById<View>(R.id.biz_thirty_day) as TextView
            view.tag = viewHolder
        } else {
            //convertView有值，则直接获取即可
            viewHolder = view.tag as ViewHolder
        }

        val goods = datas[position]

        Glide.with(context).load(goods.pic).into(viewHolder.goods_pic!!)
        viewHolder.goods_name!!.text = goods.name
        // Both tags are hidden first because a recycled row may still show tags from its previous
        // item. They become visible again only when this item has tags.
        viewHolder.goods_tag1!!.visibility = View.GONE
        viewHolder.goods_tag2!!.visibility = View.GONE
        if (StringUtils.isNotEmpty(goods.tag)) {
            // Splitting on commas and dropping trailing empty parts turns "a,b,c," into [a, b, c].
            // Only the first two parts fill the row.
            val tags = goods.tag.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            viewHolder.goods_tag1!!.text = tags[0]
            viewHolder.goods_tag1!!.visibility = View.VISIBLE
            if (tags.size >= 2) {
                viewHolder.goods_tag2!!.text = tags[1]
                viewHolder.goods_tag2!!.visibility = View.VISIBLE
            }
        }

        viewHolder.goods_coupon!!.text = "立减${goods.coupon}元"

        val priceStr = goods.sellPrice.toString()
        // The price text is split at the first dot, and the dot stays with the whole part, so
        // "19.9" gives "19." and "9". With no dot, indexOf is -1, so the whole part is empty and
        // the full text goes to the decimal view.
        viewHolder.goods_price_int!!.text = priceStr.substring(0, priceStr.indexOf(".") + 1)
        viewHolder.goods_price_dec!!.text = priceStr.substring(priceStr.indexOf(".") + 1)

        viewHolder.goods_org_price!!.text = "" + goods.price
        // Strike-through is added to the paint's other flags, such as anti-aliasing.
        viewHolder.goods_org_price!!.apply { paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }

        // A null biz30day is shown as 0.
        viewHolder.biz30day!!.text = (goods.biz30day ?: 0).toString()

        // The listener is set again on every bind and replaces the one from the row's earlier
        // item, so a tap opens the goods now shown. id and thirdId are passed as the goodsId and
        // itemId extras.
        view.setOnClickListener {
            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra("goodsId", goods.id)
            intent.putExtra("itemId", goods.thirdId)
            context.startActivity(intent)
        }
        return view
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated. Every
     * field stays null until getView fills it.
     */
    inner class ViewHolder {
        var goods_pic: ImageView? = null

        var goods_name: TextView? = null

        var goods_tag1: TextView? = null

        var goods_tag2: TextView? = null

        var goods_coupon: TextView? = null

        var goods_price_int: TextView? = null

        var goods_price_dec: TextView? = null

        var goods_org_price: TextView? = null

        var biz30day: TextView? = null
    }

}
