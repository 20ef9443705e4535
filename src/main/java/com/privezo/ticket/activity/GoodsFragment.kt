/*
 * Shows one category's goods as a list that grows page by page. bindData adds a loading footer and
 * a scroll listener, and it loads the first page only when initData is true. Later pages come from
 * getData(false) once the list settles at its end. The start field is the offset shared by every
 * request: it resets to 0 on overwrite and grows by each page's size. Every reply closes the
 * pull-to-refresh frame, but only the reply to the newest request changes the list.
 */
package com.privezo.ticket.activity

import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.library.ScrollTabHolderFragment

import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.GoodsAdaptor
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Goods
import com.privezo.ticket.model.para.GoodsQueryPara

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GoodsFragment : ScrollTabHolderFragment() {
    /**
     * Offset of the next page to request; after two full pages and a third page of 7 goods it is
     * 47.
     */
    private var start: Int = 0
    private val limit: Int = 20

    private var goodsAdaptor: GoodsAdaptor? = null;
    private var footer: View? = null

    private var categoryId: Long? = null
    /**
     * bindData unwraps this with !!, so it must not be null by the time the view binds.
     */
    private var initData: Boolean? = false
    /** The latest goods request; a reply to any earlier one is dropped. */
    private var lastCall: Call<ListResult<Goods>>? = null

    private fun initListener() {
        // Every scroll is passed to the shared holder along with this tab's position, whether or
        // not a holder is set.
        scrollView!!.setOnScrollListener(object : AbsListView.OnScrollListener {

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (mScrollTabHolder != null)
                    mScrollTabHolder!!.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getmPosition())
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // 停止滚动且滑到底部时加载更多
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Rows the list holds beyond the adaptor's items shift positions, so with 20
                    // goods this fires only when lastVisiblePosition is 21; before any goods have
                    // loaded there is no adaptor and nothing is paged.
                    if (scrollView!!.lastVisiblePosition - 1 == goodsAdaptor?.count) {
                        getData(false)
                    }
                }
            }
        })
    }

    /**
     * The first call builds the adaptor from the list and ignores overwrite. Later calls clear the
     * old items first when overwrite is true, then append. Nothing happens if the list view is
     * gone.
     */
    private fun operateAdaptor(list: List<Goods>, overwrite: Boolean?) {
        if (scrollView == null) {
            return
        }
        if (goodsAdaptor == null) {
            goodsAdaptor = GoodsAdaptor(list, activity)
            scrollView!!.adapter = goodsAdaptor
        } else {
            // Must be non-null once an adaptor exists.
            if (overwrite!!) {
                goodsAdaptor!!.clear()
            }
            goodsAdaptor!!.addMore(list)
            goodsAdaptor!!.notifyDataSetChanged()
        }
    }

    override fun bindData() {
        footer = View.inflate(activity, com.privezo.ticket.R.layout.footer_view, null)
        scrollView.addFooterView(footer)
        initListener()
        if (initData!!) {
            getData(true)
        }
    }

    /**
     * A finished footer shows the no-more text without a spinner; otherwise it shows the loading
     * text with the spinner.
     */
    private fun setFooterStatus(finished: Boolean) {
        val textView = footer!!.findViewById<View>(R.id.tv_loading) as TextView
        val progressBar = footer!!.findViewById<View>(R.id.progress_loading) as ProgressBar
        if (finished) {
            textView.text = "没有更多了"
            progressBar.visibility = View.GONE
        } else {
            textView.text = "正在加载……"
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun getData(overwrite: Boolean?) {
        // A refresh restarts paging from the first item, whatever offset earlier pages reached.
        if (overwrite!!) {
            start = 0
        }
        var para = GoodsQueryPara();
        para.categoryId = categoryId
        para.start = start
        para.limit = limit


        // The call is kept in lastCall before it is queued, so onResponse can compare by identity.
        HttpControl.getInstance(activity).queryGoods(para).also { lastCall = it }.enqueue(object : Callback<ListResult<Goods>> {
            override fun onFailure(call: Call<ListResult<Goods>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                // A failure leaves start and the footer as they were, so the next scroll to the
                // end asks for the same offset again.
                if (mPtrFrame != null) {
                    mPtrFrame!!.refreshComplete()
                }
                if (activity != null)
                    Toast.makeText(activity, "访问数据出错", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<ListResult<Goods>>, response: Response<ListResult<Goods>>) {
                if (mPtrFrame != null) {
                    mPtrFrame!!.refreshComplete()
                }
                // As in onFailure, a fragment already detached has no context left for the list
                // or the toast; a reply to a request that a later one replaced is dropped.
                if (activity == null || call != lastCall) return
                if (!BaseActivity.isHttpFailed(response)) {
                    val result = response.body()
                    val list = result!!.list
                    // With start at 40 and 7 goods returned, start becomes 47 and the footer turns
                    // finished because 7 < 20.
                    start += list.size
                    // An empty page is skipped when appending but still applied on overwrite, so a
                    // refresh that returns nothing empties the list.
                    if (list.size > 0 || overwrite) operateAdaptor(list, overwrite)
                    // A page of exactly 20 keeps the loading footer even if it was the last page;
                    // the next fetch then returns 0 and switches the footer to finished.
                    if (list.size < limit) {
                        setFooterStatus(true)
                    } else {
                        setFooterStatus(false)
                    }
                } else {
                    Toast.makeText(activity, "访问数据出错", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private var mPtrFrame: PtrClassicFrameLayout? = null

    fun getmPtrFrame(): PtrClassicFrameLayout? {
        return mPtrFrame
    }

    fun setmPtrFrame(mPtrFrame: PtrClassicFrameLayout) {
        this.mPtrFrame = mPtrFrame
    }

    companion object {

        /**
         * This overload leaves initData false, so bindData fetches nothing for this tab.
         */
        fun newInstance(title: String, categoryId: Long?): GoodsFragment {
            val fragment = GoodsFragment()
            fragment.title = title
            fragment.categoryId = categoryId
            return fragment
        }

        fun newInstance(title: String, categoryId: Long?, initData: Boolean?): GoodsFragment {
            val fragment = GoodsFragment()
            fragment.title = title
            fragment.categoryId = categoryId
            fragment.initData = initData
            return fragment
        }
    }

}
