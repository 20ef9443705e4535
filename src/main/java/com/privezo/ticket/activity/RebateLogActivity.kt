/*
 * Shows the signed-in user's rebate records page by page through BaseListActivity, with
 * RebateLogAdaptor building the rows. fillData routes through a login check to queryData, which
 * requests start/limit from HttpControl and hands each page to operateAdaptor. start is the shared
 * offset: it grows by each page's size and resets to 0 on onRestart. If the first page is empty,
 * RebateActivity opens automatically, but only once.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.MyAdaptor
import com.privezo.ticket.activity.adaptor.RebateLogAdaptor
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Rebate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 返利记录
 */
class RebateLogActivity : BaseListActivity<Rebate>() {

    private var rebate: Button? = null

    override fun setupView() {
        // listView must be assigned before the base class's init runs.
        listView = findViewById(R.id.rebate_log_list) as ListView
        rebate = findViewById(com.privezo.ticket.R.id.rebate) as Button
        init()
    }

    override fun fillData() {
        // fillData always asks for a refreshing first-page load.
        getData(true)
    }

    private fun getData(refresh: Boolean?) {
        // Without a login the query is skipped, the login screen is opened instead and this screen
        // is closed.
        if (isLoggedIn(this)) {
            queryData(refresh)
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    override fun setListener() {
        rebate!!.setOnClickListener({ _ ->
            val intent = Intent(this@RebateLogActivity, RebateActivity::class.java)
            startActivity(intent)
        })
    }

    override fun getAdaptor(data: List<Rebate>): MyAdaptor<Rebate> {
        return RebateLogAdaptor(data, this)
    }

    /**
     * onCreate requests the first page; onRestart requests it again only on a return to the
     * screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_rebate_log)

        setupView()
        setListener()
        fillData()
    }

    override fun onRestart() {
        super.onRestart()
        // Every return restarts paging from the first record, so the list reloads after a rebate
        // is submitted.
        start = 0
        fillData()
    }

    /**
     * Set once and never cleared here, so the automatic opening happens at most once per instance.
     */
    private var isBack: Boolean = false
    override fun queryData(refresh: Boolean?) {
        HttpControl.getInstance(this).queryRebateLog(start, limit)
                .enqueue(object : Callback<ListResult<Rebate>> {
                    override fun onResponse(call: Call<ListResult<Rebate>>, response: Response<ListResult<Rebate>>) {
                        if (isHttpFailed(response)) {
                            Toast.makeText(this@RebateLogActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                        } else {
                            val list = response.body()!!.list
                            // An empty first page opens RebateActivity once; isBack stops onRestart
                            // from reopening it every time the user comes back.
                            if (start == 0 && list.size <= 0 && !isBack) {
                                val intent = Intent(this@RebateLogActivity, RebateActivity::class.java)
                                startActivity(intent)
                                isBack = true
                            }
                            // With limit 10, a full page moves start from 0 to 10, while 4 rows
                            // move it to 14.
                            start = start + list.size

                            mPtrFrame.refreshComplete()

                            // An empty load-more page is not passed on, so existing rows stay; an
                            // empty refresh is still passed to operateAdaptor.
                            if (list.size <= 0) {
                                if (refresh!!) {
                                    operateAdaptor(list, refresh)
                                }
                            } else {
                                operateAdaptor(list, refresh)
                            }
                            // Fewer rows than limit marks the list as complete, e.g. 4 of 10.
                            setFooterStatus(list.size < limit)
                        }
                    }

                    override fun onFailure(call: Call<ListResult<Rebate>>, t: Throwable) {
                        Log.e("onFailure", t.message, t)
                        // The pull-to-refresh indicator is not completed on this path.
                        Toast.makeText(this@RebateLogActivity, "访问数据出错", Toast.LENGTH_SHORT).show()
                    }
                })
    }

}
