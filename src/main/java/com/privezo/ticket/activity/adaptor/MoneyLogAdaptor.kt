/*
 * Shows money log entries in account_item rows: a label chosen from the entry's type, its creation
 * time and a signed amount. Rows are reused through a ViewHolder stored as the view's tag, and the
 * label, time and amount are rewritten on every bind.
 */
package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.model.MoneyLog
import java.math.BigDecimal
import java.text.SimpleDateFormat

class MoneyLogAdaptor(datas: List<MoneyLog>, context: Context) : MyAdaptor<MoneyLog>() {

    init {
        this.datas = datas
        this.context = context
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        var viewHolder: MoneyLogAdaptor.ViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.account_item,parent,false)
            viewHolder = ViewHolder()
            // 获取viewHolder中控件的组件所在的view,也就是convertView
            viewHolder.account_log_type = view!!.findViewById<View>(R.id.account_log_type) as TextView
            viewHolder.account_log_time = view.findViewById<View>(R.id.account_log_time) as TextView
            viewHolder.account_log_amount = view.findViewById<View>(R.id.account_log_amount) as TextView
            view.tag = viewHolder
        } else {
            //convertView有值，则直接获取即可
            viewHolder = view.tag as ViewHolder
        }

        val moneyLog = datas[position]
        // Types map to fixed labels. "daily-interest" and "0" share one label, "2" and "draw"
        // share another, and any type not listed gets the final catch-all label.
        if (moneyLog.type == "deposit") {
            viewHolder.account_log_type!!.text = "消费存入"
        } else if (moneyLog.type == "daily-interest") {
            viewHolder.account_log_type!!.text = "购物返利"
        } else if (moneyLog.type == "0") {
            viewHolder.account_log_type!!.text = "购物返利"
        } else if (moneyLog.type == "1") {
            viewHolder.account_log_type!!.text = "会员购物"
        } else if (moneyLog.type == "2" || moneyLog.type == "draw") {
            viewHolder.account_log_type!!.text = "提现成功"
        } else {
            viewHolder.account_log_type!!.text = "其它"
        }

        // The pattern has no year, so entries from different years with the same month, day and
        // time show the same text. Formatting uses the default time zone.
        val dateFormat = SimpleDateFormat("MM-dd HH:mm")
        viewHolder.account_log_time!!.text = dateFormat.format(moneyLog.createTime)

        val amount = moneyLog.amount
        // Deposits and type "1" are cut to two decimals with ROUND_DOWN, which truncates toward
        // zero: 12.349 gives 12.34 and -1.239 gives -1.23. Zero and positive amounts get a "+"
        // sign, and a null amount makes the !! throw.
        if (moneyLog.type == "deposit" || moneyLog.type == "1") {
            if (amount?.toDouble()!! >= 0) {
                viewHolder.account_log_amount!!.text = "+" + amount!!.setScale(2, BigDecimal.ROUND_DOWN).toString()
            } else {
                viewHolder.account_log_amount!!.text = amount!!.setScale(2, BigDecimal.ROUND_DOWN).toString()
            }
        } else {
            // Other types keep the BigDecimal's own scale, so 5.5 shows as "+5.5" and -3 shows as
            // "-3".
            if (amount?.toDouble()!! >= 0) {
                viewHolder.account_log_amount!!.text = "+" + amount.toString()
            } else {
                viewHolder.account_log_amount!!.text = amount.toString()
            }
        }
        return view
    }

    inner class ViewHolder {
        var account_log_type: TextView? = null

        var account_log_time: TextView? = null

        var account_log_amount: TextView? = null
    }
}
