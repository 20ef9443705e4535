/*
 * Lists the goods of one category, passed as a serializable "categoryId" extra, in a ListView that
 * has a loading footer. The next page loads when scrolling stops with that footer in view. Setup
 * runs in onCreate, and pause and resume are reported to the Umeng analytics agent. Goods are
 * paged by an offset, start, which grows by each reply's size, and lastCall keeps only the newest
 * reply. There is no refresh, so clear is true only for the first load.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.GoodsAdaptor
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Goods
import com.privezo.ticket.model.para.GoodsQueryPara

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GoodsCateSearchActivity : BaseActivity() {
    private var goods_list: ListView? = null
    private var goodsAdaptor: GoodsAdaptor? = null
    private var footer: View? = null
    private var categoryId: Long? = null
    /**
     * Offset of the next page; it grows by each accepted reply's list size and is never reset on
     * this screen.
     */
    private var start: Int = 0
    /**
     * Page size per request; a shorter reply marks the end in the footer.
     */
    private val limit: Int = 20
    private var search_back: LinearLayout? = null
    /** The latest goods request; a reply to any earlier one is dropped. */
    private var lastCall: Call<ListResult<Goods>>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.goods_cate_search)
        // The views must be found before the listener and data steps, because both dereference
        // them.
        this.setupView()
        this.setListener()
        this.fillData()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun setListener() {
        search_back!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
                hideKeyboard(v!!)
            }
        })
        goods_list!!.setOnScrollListener(object : AbsListView.OnScrollListener{
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // The footer adds one row after the adapter's items, so lastVisiblePosition equals
                // count exactly when the footer is visible. This runs only after scrolling stops.
                // Until a first list arrives there is no goodsAdaptor and nothing is paged.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && goods_list!!.lastVisiblePosition == goodsAdaptor?.count) {
                    this@GoodsCateSearchActivity.getData(false)
                }
            }

        })
    }

    override fun setupView() {
        goods_list = findViewById(com.privezo.ticket.R.id.goods_list) as ListView
        footer = View.inflate(this, R.layout.footer_view, null)
        // The footer is added before any adapter is set, and its row sits one past the adapter's
        // last item, which the scroll check relies on.
        goods_list!!.addFooterView(footer)
        search_back = findViewById(R.id.search_back) as LinearLayout
    }

    override fun fillData() {
        val bundle: Bundle? = this.intent.extras
        // Without a category id nothing can be queried, so the screen shows a toast and closes
        // before any request.
        if(bundle == null || bundle.getSerializable("categoryId") == null){
            showToast("获取数据失败")
            this.finish()
            return
        }
        categoryId = bundle.getSerializable("categoryId") as Long
        getData(true)
    }

    private fun getData(clear: Boolean?) {
        val para = GoodsQueryPara();
        para.categoryId = categoryId
        para.start = this.start
        para.limit = this.limit
        // The call is stored before it is enqueued, so the callback can tell whether it is still
        // the newest request.
        HttpControl.getInstance(this).queryGoods(para).also { lastCall = it }.enqueue(object : Callback<ListResult<Goods>> {
            override fun onResponse(call: Call<ListResult<Goods>>, response: Response<ListResult<Goods>>) {
                if (call != lastCall) return
                // A failed reply only shows a toast, so start and the list stay as they were.
                if(BaseActivity.isHttpFailed(response)){
                    showToast("访问数据出错")
                }else{
                    val list = response.body()!!.list
                    // Example: start 20 and a reply of 20 give 40 with the footer still loading; a
                    // later empty reply leaves 40, keeps the list and shows the end text.
                    start += list.size
                    if (list.size <= 0) {
                        if (clear!!) {
                            operateAdaptor(list,clear)
                        }
                    } else {
                        operateAdaptor(list,clear);
                    }
                    if(list.size < limit){
                        setFooterStatus(true);
                    }else{
                        setFooterStatus(false);
                    }
                }
            }

            override fun onFailure(call: Call<ListResult<Goods>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                showToast("访问数据出错")
            }
        })
    }
    private fun operateAdaptor(list: List<Goods>, clear: Boolean?) {
        // The first accepted list builds the adapter; the footer is already on the ListView, so
        // nothing else is attached.
        if (goodsAdaptor == null) {
            goodsAdaptor = GoodsAdaptor(list, this)
            this.goods_list!!.adapter = goodsAdaptor
        } else {
            // Clearing only happens on the first load; later pages are appended, and the whole
            // list is then redrawn.
            if (clear!!) {
                goodsAdaptor!!.clear()
            }
            goodsAdaptor!!.addMore(list)
            goodsAdaptor!!.notifyDataSetChanged()
        }
    }

    /**
     * end true shows the no-more text and hides the spinner; false shows the loading text with the
     * spinner.
     */
    private fun setFooterStatus(end: Boolean) {
        val loading = footer!!.findViewById(R.id.tv_loading) as TextView
        val progress = footer!!.findViewById(R.id.progress_loading) as ProgressBar
        if(end){
            loading.setText("没有更多了")
            progress.visibility = View.GONE
        }else{
            loading.setText("正在加载……")
            progress.visibility = View.VISIBLE
        }
    }
}
