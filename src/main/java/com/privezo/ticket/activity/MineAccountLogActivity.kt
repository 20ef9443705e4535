/*
 * Shows the user's account money log as a paged list, together with a summary of total interest
 * and balance. Every onResume resets the paging offset and calls fillData. fillData sends
 * logged-out users to the login screen and closes this one; otherwise it starts both the summary
 * request and the first page request. Each page response advances the shared start offset and
 * tells the base list whether more pages remain.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.MoneyLogAdaptor
import com.privezo.ticket.activity.adaptor.MyAdaptor
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.MoneyLog
import com.privezo.ticket.model.MoneyVO
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal

class MineAccountLogActivity : BaseListActivity<MoneyLog>() {
    private var back: LinearLayout? = null
    private var deposit_earnings: TextView? = null
    private var account_balance: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.mine_account_log)
        setupView()
        setListener()
    }

    override fun onResume() {
        super.onResume()
        // Restarting from offset zero together with queryData(true) makes every resume reload the
        // list from the first page.
        start = 0
        fillData()
    }

    private fun summary() {
        HttpControl.getInstance(this).summary().enqueue(object : Callback<MoneyVO> {
            override fun onFailure(c: Call<MoneyVO>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                showToast("访问数据出错")
            }

            override fun onResponse(c: Call<MoneyVO>, response: Response<MoneyVO>) {
                if (BaseActivity.isHttpFailed(response)) {
                    showToast("访问数据出错")
                    return
                }
                // Interest is truncated, not rounded, to three places, so 1.23456 shows as 1.234.
                // The balance on the next line is cut to two places (1.23). If either value is
                // null, the text is set to null.
                deposit_earnings!!.text = response.body()!!.totalInterest?.setScale(3, BigDecimal.ROUND_DOWN)?.toString()
                account_balance!!.text = response.body()!!.balance?.setScale(2, BigDecimal.ROUND_DOWN)?.toString()
            }
        })
    }

    override fun fillData() {
        if (!BaseActivity.isLoggedIn(this)) {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing means that, after logging in, the user does not return to this screen on
            // back.
            finish()
        } else {
            summary()
            queryData(true)
        }
    }

    override fun queryData(clear: Boolean?) {
        HttpControl.getInstance(this).queryAccountMoneyLog(start, limit).enqueue(object : Callback<ListResult<MoneyLog>> {
            override fun onFailure(c: Call<ListResult<MoneyLog>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                mPtrFrame.refreshComplete()
                showToast("访问数据出错")
            }

            override fun onResponse(c: Call<ListResult<MoneyLog>>, response: Response<ListResult<MoneyLog>>) {
                if (BaseActivity.isHttpFailed(response)) {
                    mPtrFrame.refreshComplete()
                    showToast("访问数据出错")
                } else {
                    val moneyLogs = response.body()!!.list
                    // The offset grows by the number of rows received, so the next page starts
                    // right after the last row shown.
                    start = start + moneyLogs.size
                    mPtrFrame.refreshComplete()
                    if (moneyLogs.size > 0) {
                        operateAdaptor(moneyLogs, clear)
                    }
                    // A short page means the server has no more rows. For example, if limit were
                    // 10, receiving 7 rows would set the footer to its end state.
                    if (moneyLogs.size < limit) {
                        setFooterStatus(true)
                    } else {
                        setFooterStatus(false)
                    }
                }
            }
        })
    }

    /**
     * Supplies the row adapter for the base class, which calls it with each page of logs.
     */
    override fun getAdaptor(data: List<MoneyLog>): MyAdaptor<MoneyLog> = MoneyLogAdaptor(data, this)

    override fun setListener() {
        // Relies on setupView having run first, because that is where back is assigned; onCreate
        // keeps this order.
        back!!.setOnClickListener{ finish() }
    }

    override fun setupView() {
        listView = findViewById(R.id.account_log_list) as ListView
        deposit_earnings = findViewById(com.privezo.ticket.R.id.deposit_earnings) as TextView
        account_balance = findViewById(com.privezo.ticket.R.id.account_balance) as TextView
        back = findViewById(com.privezo.ticket.R.id.back) as LinearLayout

        // Called after listView is assigned, so the base class setup can use the list view.
        init()
    }


}
