/*
 * Base for paged list screens that combine pull-to-refresh with loading more rows when the user
 * scrolls to the end. A subclass assigns listView, then calls init(), which adds the footer and
 * hooks up both triggers. A pull resets start to 0 and calls queryData(true), while an idle scroll
 * that reaches the footer calls queryData(false). The subclass's reply handler then passes rows to
 * operateAdaptor and updates the footer through setFooterStatus. start and limit are the paging
 * state shared with subclasses.
 */
package com.privezo.ticket.activity

import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.MyAdaptor

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

abstract class BaseListActivity<T> : BaseActivity() {

    /**
     * Must be assigned by the subclass before init() runs, since every use goes through !!.
     */
    protected var listView: ListView? = null
    /**
     * Offset of the next page to request. Subclasses advance it by the number of rows received,
     * and a pull resets it to 0.
     */
    protected var start = 0
    protected var limit = 20
    internal lateinit var mPtrFrame: PtrClassicFrameLayout
    private var myAdaptor: MyAdaptor<T>? = null
    private var footer: View? = null

    private fun initListener() {
        listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                                  visibleItemCount: Int, totalItemCount: Int) {
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Checked only when scrolling stops, so one fling asks for at most one page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // the footer sits right after the last item, so reaching it loads the next page
                    if (listView!!.lastVisiblePosition == myAdaptor!!.count) {
                        queryData(false)
                    }
                }
            }
        })
    }

    private fun initPtrFrame() {
        mPtrFrame = findViewById<View>(R.id.refresh_view_frame) as PtrClassicFrameLayout
        mPtrFrame.setLastUpdateTimeRelateObject(this)
        mPtrFrame.setPtrHandler(object : PtrHandler {

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // A pull starts a refresh only while the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                start = 0
                queryData(true)
            }
        })
        mPtrFrame.setResistance(1.7f)
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f)
        mPtrFrame.setDurationToClose(200)
        mPtrFrame.setDurationToCloseHeader(1000)
        mPtrFrame.setPullToRefresh(false)
        mPtrFrame.setKeepHeaderWhenRefresh(true)
        mPtrFrame.postDelayed({ }, 100)

    }

    protected abstract fun getAdaptor(data: List<T>): MyAdaptor<T>

    internal fun init() {
        footer = View.inflate(this, com.privezo.ticket.R.layout.footer_view, null)
        // The footer is added before operateAdaptor sets the adapter, so its position equals the
        // item count that the scroll check compares against.
        listView!!.addFooterView(footer)
        initPtrFrame()
        initListener()
    }

    protected fun operateAdaptor(data: List<T>, clear: Boolean?) {
        // The first call builds the adapter from data and ignores clear. Later calls either
        // replace the rows or append to them.
        if (myAdaptor == null) {
            myAdaptor = getAdaptor(data)
            listView!!.adapter = myAdaptor
        } else {
            val adaptor = myAdaptor!!
            // clear must not be null here, or !! throws.
            if (clear!!) {
                adaptor.clear()
            }
            adaptor.addMore(data)
            adaptor.notifyDataSetChanged()
        }
    }

    protected abstract fun queryData(clear: Boolean?)

    internal fun setFooterStatus(noMore: Boolean) {
        val tvLoading = footer!!.findViewById<View>(com.privezo.ticket.R.id.tv_loading) as TextView
        val pbLoading = footer!!.findViewById<View>(com.privezo.ticket.R.id.progress_loading) as ProgressBar
        // true shows the end-of-list text and hides the spinner. false shows the loading text with
        // the spinner.
        if (noMore) {
            tvLoading.text = "没有更多了"
            pbLoading.visibility = View.GONE
        } else {
            tvLoading.text = "正在加载……"
            pbLoading.visibility = View.VISIBLE
        }
    }
}
