/*
 * Implements a goods search screen, where the typed keyword, the search button and three sort
 * buttons each start a new query and scrolling to the end of the list fetches the next page of 20.
 * getData keeps the query state in fields (keyWord, sortBy, start, count) and records the latest
 * request in lastCall, so replies that arrive late are ignored. operateAdaptor fills both the
 * result list and the recommendation list held inside the list footer. A page shorter than limit
 * switches the footer to its end state and loads recommendations. setupView must run before
 * setListener, because the listeners use the lateinit views.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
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

class SearchActivity : BaseActivity() {
    private lateinit var goods_list: ListView

    private lateinit var goods_recom_list: ListView

    private lateinit var search_text: EditText

    private lateinit var search_del: ImageView

    private lateinit var search_back: ImageView

    private lateinit var search: TextView

    private lateinit var fresh: TextView

    private lateinit var sales_volume: TextView

    private lateinit var sort_flag: ImageView

    private lateinit var price_sort_text: TextView

    private lateinit var price_sort: RelativeLayout

    private var goodsAdaptor: GoodsAdaptor? = null

    private var recomGoodsAdaptor: GoodsAdaptor? = null

    /**
     * Footer row of goods_list; it holds the loading text, the progress bar and the nested
     * recommendation list.
     */
    private lateinit var footer: View

    /**
     * Total row count the server reports for the current query; replaced on every successful reply
     * and compared with start to decide whether another page exists.
     */
    private var count: Int = 0
    /**
     * Offset of the next page, reset to 0 by a new query and advanced by each reply's size; e.g.
     * after pages of 20 and 20 it is 40, and with count 45 one more scroll fetches the last 5.
     */
    private var start = 0
    private val limit = 20

    private var keyWord = ""
    /**
     * Sort string sent with every page of the current query; null when no sort button is active.
     */
    private var sortBy: String? = null
    /** The latest goods request; a reply to any earlier one is dropped. */
    private var lastCall: Call<ListResult<Goods>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search)
        setupView()
        setListener()
    }


    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun setupView() {
        goods_list = findViewById(com.privezo.ticket.R.id.goods_list) as ListView
        footer = View.inflate(this, R.layout.footer_view, null)
        // The recommendation list lives in the inflated footer, so it is looked up on footer
        // rather than on the activity layout.
        goods_recom_list = footer.findViewById(R.id.goods_recom_list) as ListView
        // The footer is added here, before operateAdaptor ever sets an adapter; older Android
        // versions reject addFooterView once an adapter is set.
        goods_list.addFooterView(footer)
        search_text = findViewById(com.privezo.ticket.R.id.search_text) as EditText
        search_del = findViewById(R.id.search_del) as ImageView
        search_back = findViewById(R.id.search_back) as ImageView
        fresh = findViewById(R.id.fresh) as TextView
        search = findViewById(com.privezo.ticket.R.id.search) as TextView
        sales_volume = findViewById(R.id.sales_volume) as TextView
        price_sort_text = findViewById(R.id.price_sort_text) as TextView
        price_sort = findViewById(R.id.price_sort) as RelativeLayout
        sort_flag = findViewById(R.id.sort_flag) as ImageView
    }

    override fun setListener() {
        search_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                hideKeyboard(v!!)
            }
        })
        search_del.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the text is cleared; the shown results and the saved keyWord stay until the
                // next search.
                search_text.setText(null)
            }
        })
        goods_list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The footer view sits at index goodsAdaptor.count, so this is true only when
                    // the footer is visible, i.e. the user scrolled past the last goods row;
                    // before the first results there is no goodsAdaptor and nothing is paged.
                    if (goods_list.lastVisiblePosition == goodsAdaptor?.count) {
                        // Stops paging once every reported row is loaded; with count 45 and start
                        // 40 one more page is fetched, and at start 45 nothing is requested.
                        if (start < count) {
                            getData(false)
                        }
                    }
                }
            }
        })
        search_text.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                initSearch()
                sales_volume.setTag(null)
                price_sort.setTag(null)
                fresh.setTag(null)
                // Only the press of Enter searches. Every key event, including the release of
                // Enter, resets the sort highlights and tags first; returning false leaves the key
                // to the EditText so typing still works.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN) {
                    getData(true)
                    hideKeyboard(v!!)
                }
                return false
            }

        })
        search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initSearch()
                sales_volume.setTag(null)
                price_sort.setTag(null)
                fresh.setTag(null)
                getData(true)
                hideKeyboard(v!!)
            }
        })
        fresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initSearch()
                hideKeyboard(v!!)
                sales_volume.setTag(null)
                price_sort.setTag(null)
                // The first tap selects newest-first ordering ("id -"), and a second tap on the
                // selected button reloads without a sort; the other buttons' tags are cleared
                // above, so their next tap starts from the unselected state.
                if (fresh.getTag() == null) {
                    fresh.setTag("select")
                    fresh.setTextColor(resources.getColor(R.color.red))
                    getData(true, "id -")
                } else {
                    fresh.setTag(null)
                    fresh.setTextColor(resources.getColor(R.color.text_gray))
                    getData(true)
                }
            }
        })
        sales_volume.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initSearch()
                hideKeyboard(v!!)
                fresh.setTag(null)
                price_sort.setTag(null)
                // Same toggle as fresh: select orders by the "biz30day -" sort string, and a
                // second tap reloads unsorted.
                if (sales_volume.getTag() == null) {
                    sales_volume.setTag("select")
                    sales_volume.setTextColor(resources.getColor(R.color.red))
                    getData(true, "biz30day -")
                } else {
                    sales_volume.setTag(null)
                    sales_volume.setTextColor(resources.getColor(R.color.text_gray))
                    getData(true)
                }
            }
        })
        price_sort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initSearch()
                hideKeyboard(v!!)
                price_sort_text.setTextColor(resources.getColor(R.color.red))
                fresh.setTag(null)
                sales_volume.setTag(null)
                // The price button cycles: a tag of null or "desc" goes to ascending, "asc" goes
                // to descending, so taps run asc, desc, asc and never return to unsorted.
                if (price_sort.getTag() == null || "asc" != price_sort.getTag().toString()) {
                    sort_flag.setImageResource(R.drawable.sort_asc)
                    price_sort.setTag("asc")
                    getData(true, "sellPrice +")
                } else {
                    sort_flag.setImageResource(R.drawable.sort_desc)
                    price_sort.setTag("desc")
                    getData(true, "sellPrice -")
                }
            }
        })
    }

    /**
     * clear=true starts a new query from offset 0 and captures the current text as keyWord and
     * the sort as sortBy; clear=false pages on with the saved keyWord and sortBy, so edits typed
     * since the last search do not affect paging and later pages keep the query's order.
     */
    private fun getData(clear: Boolean, sort: String? = null) {
        if (clear) {
            keyWord = search_text.getText().toString()
            sortBy = sort
            start = 0
        }
        val para = GoodsQueryPara()
        para.name = keyWord
        para.start = start
        para.limit = limit
        para.sort = sortBy
        // lastCall is set before enqueue, so the callback below can compare its own call against
        // the newest one.
        HttpControl.getInstance(this).queryGoods(para).also { lastCall = it }.enqueue(object : Callback<ListResult<Goods>> {
            override fun onFailure(c: Call<ListResult<Goods>>, t: Throwable) {
                // Failures are reported for any request, including ones already replaced by a
                // newer query.
                Log.e("onFailure", t.message, t)
                showToast("访问数据出错")
            }

            override fun onResponse(c: Call<ListResult<Goods>>, response: Response<ListResult<Goods>>) {
                // Drops replies from superseded requests, e.g. a page still loading when the user
                // taps a sort button, so old rows never mix into the new query.
                if (c != lastCall) return
                if (isHttpFailed(response)) {
                    showToast("访问数据出错")
                } else {
                    val list = response.body()!!.list
                    // start moves by the rows actually returned, not by limit, so the next offset
                    // stays exact even after a short page.
                    start += list.size
                    count = response.body()!!.total
                    // An empty page while paging leaves the list untouched, but an empty new query
                    // still goes through operateAdaptor so the previous results are cleared.
                    if (list.size > 0 || clear) {
                        goodsAdaptor = operateAdaptor(list, goodsAdaptor, goods_list, clear)
                    }
                    // A page shorter than limit is taken as the last one; e.g. 7 rows when 20 were
                    // asked shows the end state and loads recommendations.
                    if (list.size < limit) {
                        setFooterStatus(true)
                        getRecomGoodsList()
                    } else {
                        setFooterStatus(false)
                    }
                    if (clear) {
                        // A new query jumps back to the top, since the earlier scroll position
                        // belongs to the old results.
                        setListViewPos(goods_list, 0)
                    }
                }
            }

        })
    }

    override fun fillData() {
        getData(true)
    }

    private fun getRecomGoodsList() {
        // Requested each time a short page arrives; unlike getData, it keeps no record of the
        // call, so every reply is applied.
        HttpControl.getInstance(this).queryRecommGoods().enqueue(object : Callback<ListResult<Goods>> {
            override fun onFailure(c: Call<ListResult<Goods>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                showToast("访问数据出错")
            }

            override fun onResponse(c: Call<ListResult<Goods>>, response: Response<ListResult<Goods>>) {
                if (isHttpFailed(response)) {
                    showToast("访问数据出错")
                } else {
                    val list = response.body()!!.list
                    // clear is always true, so each load replaces the recommendations instead of
                    // appending to them.
                    recomGoodsAdaptor = operateAdaptor(list, recomGoodsAdaptor, goods_recom_list, true);
                }
            }

        })
    }

    private fun initSearch() {
        // Resets only the highlights and the sort arrow; each caller clears the tags it needs to
        // clear, and the selected button then colors itself again.
        sort_flag.setImageResource(R.drawable.sort_def)
        sales_volume.setTextColor(resources.getColor(R.color.text_gray))
        fresh.setTextColor(resources.getColor(R.color.text_gray))
        price_sort_text.setTextColor(resources.getColor(R.color.text_gray))
    }

    /**
     * The first call creates the adaptor and binds it to the list view; later calls reuse it,
     * clearing first when clear is true and otherwise appending.
     */
    private fun operateAdaptor(list: List<Goods>, adaptor: GoodsAdaptor?, listview: ListView, clear: Boolean): GoodsAdaptor {
        if (adaptor == null) {
            val adpt = GoodsAdaptor(list, this)
            listview.adapter = adpt
            return adpt
        } else {
            if (clear) {
                // Clearing before addMore replaces the rows for a new query, while paging only
                // appends.
                adaptor.clear()
            }
            adaptor.addMore(list)
            adaptor.notifyDataSetChanged()
            return adaptor
        }
    }

    private fun setFooterStatus(isHaveRecom: Boolean) {
        // The footer's child views are looked up on every call rather than cached in fields.
        val footer_text = footer.findViewById(R.id.tv_loading) as TextView
        val footer_progress = footer.findViewById(R.id.progress_loading) as ProgressBar
        val footer_recom = footer.findViewById(R.id.recom_layout) as RelativeLayout
        // true means no more results: the progress bar is hidden and the recommendation block is
        // shown; false restores the loading state for the next page.
        if (isHaveRecom) {
            footer_text.setText("没有更多搜索结果")
            footer_progress.setVisibility(View.GONE)
            footer_recom.setVisibility(View.VISIBLE)
        } else {
            footer_text.setText("正在加载……")
            footer_progress.setVisibility(View.VISIBLE)
            footer_recom.setVisibility(View.GONE)
        }
    }
}
