/*
 * Lists the user's deposit history page by page and shows the deposit total and count above it.
 * Views and listeners are set up inside once.run. fillData runs on every onStart, so coming back
 * to the screen reloads the summary and the first page, or opens login when the user is not signed
 * in.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.MoneyLogAdaptor
import com.privezo.ticket.activity.adaptor.MyAdaptor
import com.privezo.ticket.model.MoneyLog
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.roundDown

import org.jetbrains.anko.startActivity

class DepositLogActivity : BaseListActivity<MoneyLog>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deposit_log)
    }

    override fun onStart() {
        super.onStart()
        once.run {
            setupView()
            setListener()
        }
        fillData()
    }

    override fun setupView() {
        listView = findViewById(R.id.deposit_log_list)
        init()
    }

    override fun setListener() {
        val back = findViewById<LinearLayout>(R.id.back)
        back!!.setOnClickListener { finish() }
    }

    private fun summary() {
        api(this).summary()
            .execute {
                val depositView=findViewById<TextView>(R.id.deposit_total)
                // Both deposit and depositCount must be present in the summary reply, or !!
                // throws.
                depositView.text = it!!.deposit!!.roundDown(2)
                val totalView=findViewById<TextView>(R.id.deposit_count)
                totalView.text = it.depositCount!!.toString()
            }
    }

    override fun fillData() {
        if (isLoggedIn) {
            summary()
            // Reset before the reload so the first page starts at offset 0.
            start = 0
            queryData(true)
        } else {
            startActivity<LoginActivity>()
        }
    }

    override fun queryData(clear: Boolean?) {
        api(this).queryDepositLog(start, limit)
            .execute {
                val moneyLogs = it.list
                // Advancing by the received count makes the next scroll ask from there. For
                // example, 20 rows from start 0 set start to 20.
                start+=moneyLogs.size
                mPtrFrame.refreshComplete()
                // An empty page is dropped when appending, but it is still passed on a refresh so
                // that old rows get cleared.
                if (moneyLogs.isNotEmpty() || clear!!) {
                    operateAdaptor(moneyLogs, clear)
                }
                // A short page means the end was reached. For example, 7 rows against a limit of
                // 20 shows the no-more text.
                setFooterStatus(moneyLogs.size < limit)
            }
    }

    override fun getAdaptor(data: List<MoneyLog>): MyAdaptor<MoneyLog> {
        return MoneyLogAdaptor(data, this)
    }

}
