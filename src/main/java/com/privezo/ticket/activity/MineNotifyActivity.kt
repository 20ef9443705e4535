/*
 * Shows the signed-in user's notifications as a paged list on top of BaseListActivity. Every
 * resume resets the offset and reloads the first page through queryData(true), and later pages
 * reuse queryData with the offset that earlier responses advanced. The user passed in the intent
 * extras is needed both to start a request and to build NotifyAdaptor, and if it is missing the
 * page closes.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.MyAdaptor
import com.privezo.ticket.activity.adaptor.NotifyAdaptor
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Notification
import com.privezo.ticket.model.User

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 我的消息列表页面
 */
class MineNotifyActivity : BaseListActivity<Notification>() {
    private var user: User? = null
    private lateinit var stock_buy_back: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_notify)
        setupView()
        setListener()
    }

    override fun onResume() {
        super.onResume()
        // Resetting the offset here means that coming back to the page shows the first page again
        // instead of appending after the old rows.
        start = 0
        fillData()
    }

    override fun setupView() {
        listView = findViewById(R.id.notify_list)
        stock_buy_back = findViewById(com.privezo.ticket.R.id.stock_buy_back)
        init()
    }

    override fun fillData() {
        queryData(true)
    }

    override fun queryData(clear: Boolean?) {
        val extras = intent.extras
        if (extras != null && extras.getSerializable("user") != null) {
            // The user is set before the request is sent, so getAdaptor, which is reached from the
            // response, finds it non-null.
            user = extras.getSerializable("user") as User
            HttpControl.getInstance(this).queryNotify(start, limit).enqueue(object : Callback<ListResult<Notification>> {
                override fun onResponse(c: Call<ListResult<Notification>>, response: Response<ListResult<Notification>>) {
                    if (isHttpFailed(response)) {
                        showToast(response.body()!!.message)
                        return
                    }
                    val list: List<Notification> = response.body()!!.list
                    // start is the offset for the next page: with limit 10, a first page of 10
                    // moves it to 10, and a following page of 4 moves it to 14.
                    start += list.size
                    mPtrFrame.refreshComplete()
                    // An empty page on a refresh (clear true) is still passed on so the old rows
                    // get replaced, while an empty page during load-more leaves the list as it is.
                    if (list.isNotEmpty()) {
                        operateAdaptor(list , clear)
                    } else if (clear!!) {
                        operateAdaptor(list , clear)
                    }
                    // A page shorter than limit marks the end, so the page of 4 in the example
                    // above sets the footer status to true.
                    if (list.size < limit) {
                        setFooterStatus(true)
                    } else {
                        setFooterStatus(false)
                    }
                }

                override fun onFailure(c: Call<ListResult<Notification>>, t: Throwable) {
                    Log.e("onFailure", t.message, t)
                    showToast("访问数据出错")
                }
            })
        } else {
            showToast("获取数据失败")
            finish()
        }
    }

    override fun getAdaptor(data: List<Notification>): MyAdaptor<Notification> {
        return NotifyAdaptor(user!!, data, this)
    }

    override fun setListener() {
        stock_buy_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
