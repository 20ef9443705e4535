/*
 * Lists rebate records in rebate_item rows. Each row shows the record's time, goods name, an order
 * picture loaded from the server, a refusal reason when there is one, and a status icon. Rows are
 * reused through a ViewHolder stored as the view's tag, the same way the other adaptors do it.
 */
package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.privezo.ticket.R
import com.privezo.ticket.model.Rebate
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.StringUtils
import java.text.SimpleDateFormat

class RebateLogAdaptor(rebates: List<Rebate>, context: Context) : MyAdaptor<Rebate>() {
    init {
        this.datas = rebates
        this.context = context
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var view = convertView
        var viewHolder: ViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.rebate_item,parent,false)
            viewHolder = ViewHolder()
            // 获取viewHolder中控件的组件所在的view,也就是convertView
            viewHolder.order_pic = view!!.findViewById<View>(com.privezo.ticket.R.id.order_pic) as ImageView
            viewHolder.rebate_log_time = view.findViewById<View>(R.id.rebate_log_time) as TextView
            viewHolder.rebate_remark = view.findViewById<View>(R.id.rebate_remark) as TextView
            viewHolder.goods_name = view.findViewById<View>(com.privezo.ticket.R.id.goods_name) as TextView
            viewHolder.rebate_status = view.findViewById<View>(R.id.rebate_status) as ImageView
            view.tag = viewHolder
        } else {
            //convertView有值，则直接获取即可
            viewHolder = view.tag as ViewHolder
        }

        var rebate = datas[position]

        val dateFormat = SimpleDateFormat("MM-dd HH:mm")
        viewHolder.rebate_log_time!!.text = dateFormat.format(rebate.createTime)

        // A null goodsName becomes an empty string, so a recycled row does not keep the previous
        // record's name.
        viewHolder.goods_name!!.text = if (rebate.goodsName != null) rebate.goodsName else ""

        // The picture URL is Constant.HOST followed by the banner/pic path, with orderPic placed
        // unchanged in the fileName query.
        Glide.with(context).load(Constant.HOST + "banner/pic?fileName=${rebate.orderPic}").into(viewHolder.order_pic!!)

        // The reason line appears only for status 2 with a non-empty refuseRemark. INVISIBLE,
        // unlike GONE, keeps the line's space in the layout.
        if (rebate.status == 2 && StringUtils.isNotEmpty(rebate.refuseRemark)) {
            viewHolder.rebate_remark!!.text = "失败原因：${rebate.refuseRemark}"
            viewHolder.rebate_remark!!.visibility = View.VISIBLE
        } else {
            viewHolder.rebate_remark!!.visibility = View.INVISIBLE
        }

        // Status 0, 1 and 2 pick the reviewing, passed and failed icons. Any other value sets no
        // image, so the icon the recycled row showed before stays in place.
        when (rebate.status) {
            0 -> {
                viewHolder.rebate_status!!.setImageResource(R.drawable.rebate_reviewing)
            }
            1 -> {
                viewHolder.rebate_status!!.setImageResource(R.drawable.rebate_passed)
            }
            2 -> {
                viewHolder.rebate_status!!.setImageResource(R.drawable.rebate_failed)
            }
        }

        return view
    }

    /**
     * Caches the five child views of a rebate row. Its fields are set only in the inflate branch
     * of getView.
     */
    inner class ViewHolder {

        var order_pic: ImageView? = null

        var rebate_log_time: TextView? = null

        var goods_name: TextView? = null

        var rebate_remark: TextView? = null

        var rebate_status: ImageView? = null
    }
}
