/*
 * Shows a pull-to-refresh, paged list of goods queried with IsSeckill set, fetching limit rows at
 * a time from offset start. The block run from onStart attaches the footer, wires the listeners,
 * configures the refresh frame and requests the first page. Pulling down resets start and asks for
 * a page that replaces the list, while scrolling onto the footer asks for the next page and
 * appends it. Every reply goes through getData, which advances start, hands the rows to
 * operateAdaptor and sets the footer through setFooterStatus.
 */
package com.privezo.ticket.activity

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.GoodsAdaptor
import com.privezo.ticket.base.BaseFragment
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Goods
import com.privezo.ticket.model.para.GoodsQueryPara

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SeckillFragment : BaseFragment() {
  /**
   * Loading row below the list; it must be inflated before any reply arrives, because
   * setFooterStatus unwraps it with !!.
   */
  private var footer: View? = null
  /**
   * Offset of the next page, reset to 0 on refresh and grown by each accepted reply: pages of 20
   * and then 7 leave it at 27.
   */
  private var start = 0
  private val limit = 20
  private var goodsAdaptor: GoodsAdaptor? = null
  /** The latest goods request; a reply to any earlier one is dropped. */
  private var lastCall: Call<ListResult<Goods>>? = null

  override fun layoutId(): Int = R.layout.seckill

  private fun initListener() {
    requireView().findViewById<Button>(R.id.top_btn).setOnClickListener { v ->
      when (v.id) {
        R.id.top_btn -> setListViewPos(0)
      }
    }

    requireView().findViewById<ListView>(R.id.goods_list).setOnScrollListener(object :
      AbsListView.OnScrollListener {
      override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//只有当列表停止滑动时才处理
          //如果最后看到的项目为脚部+1证明已经到底了
          if (requireView().findViewById<ListView>(R.id.goods_list)
              .lastVisiblePosition == goodsAdaptor?.count
          ) {

            // The footer view adds one row beyond the adapter items, so a last visible position
            // equal to the adapter count means the footer is on screen; before the first list
            // there is no adapter and nothing is paged.
            getData(false)

          }
        }
      }

      override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
      ) {
      }
    })

  }

  private fun initPtrFrame() {
    requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)
      .setLastUpdateTimeRelateObject(this)
    requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)
      .setPtrHandler(object : PtrHandler {
        // Resetting start makes the request begin at the first row, and passing true makes its
        // reply replace the shown rows.
        override fun onRefreshBegin(frame: PtrFrameLayout) {
          start = 0
          getData(true)
        }

        override fun checkCanDoRefresh(
          frame: PtrFrameLayout,
          content: View,
          header: View
        ): Boolean {
          // The header can be pulled only while the list is at its top, so dragging down mid-list
          // scrolls instead.
          return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
        }
      })
    requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)
      .setResistance(1.7f)
    requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)
      .setRatioOfHeaderHeightToRefresh(1.2f)
    requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)
      .setDurationToClose(200)
    requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)
      .setDurationToCloseHeader(1000)
    requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)
      .setPullToRefresh(false)
    requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)
      .setKeepHeaderWhenRefresh(true)
    requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame).postDelayed({
    }, 100)

  }

  /**
   * clear selects replace (true) or append (false) for the reply; both callers pass a non-null
   * value, since it is unwrapped with !!.
   */
  private fun getData(clear: Boolean?) {
    val para = GoodsQueryPara()
    para.IsSeckill = true
    para.start = start
    para.limit = limit

    HttpControl.getInstance(activity!!).queryGoods(para).also { lastCall = it }.enqueue(object :
      Callback<ListResult<Goods>> {
      override fun onFailure(
        c: Call<ListResult<Goods>>,
        t: Throwable
      ) {
        // A tab left or a screen closed before the reply has no view or activity any more.
        if (!isAdded) return
        Log.e("onFailure", t.message, t)
        Toast.makeText(activity, "访问数据出错", Toast.LENGTH_SHORT).show()
        requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)?.refreshComplete()
      }

      override fun onResponse(
        c: Call<ListResult<Goods>>,
        response: Response<ListResult<Goods>>
      ) {
        // Dropping a superseded reply, such as a page fetch overtaken by a refresh, keeps its rows
        // out of the new list and keeps start from being advanced twice.
        if (!isAdded || c != lastCall) return
        if (BaseActivity.isHttpFailed(response)) {
          Toast.makeText(activity, "访问数据出错", Toast.LENGTH_SHORT).show()
          requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)?.refreshComplete()
        } else {
          val goodsList = response.body()!!.list
          start += goodsList.size
          // An empty reply is passed on only for a refresh, which clears the old rows; an empty
          // page fetch leaves the list untouched.
          if (goodsList.size <= 0 && clear!!) {
            operateAdaptor(goodsList, clear)
          }

          if (goodsList.size > 0) {
            operateAdaptor(goodsList, clear)
          }

          // A page shorter than limit counts as the end: 7 rows shows the no-more text and hides
          // the spinner, while a full 20 keeps the loading state.
          if (goodsList.size < limit) {
            setFooterStatus(true)
          } else {
            setFooterStatus(false)
          }

          requireView().findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)?.refreshComplete()
        }
      }
    })

  }

  /**
   * The first data creates and attaches the adapter around the given list, ignoring clear; later
   * data clears first when clear is set, then appends and redraws.
   */
  private fun operateAdaptor(data: MutableList<Goods>, clear: Boolean?) {
    if (goodsAdaptor == null) {
      goodsAdaptor = GoodsAdaptor(data, activity!!)
      requireView().findViewById<ListView>(R.id.goods_list)?.adapter =
        goodsAdaptor
    } else {
      if (clear!!) {
        goodsAdaptor?.clear()
      }
      goodsAdaptor?.addMore(data)
      goodsAdaptor?.notifyDataSetChanged()
    }
  }

  private fun setFooterStatus(end: Boolean) {
    val text = footer!!.findViewById<View>(R.id.tv_loading) as TextView
    val progress = footer!!.findViewById<View>(R.id.progress_loading) as ProgressBar

    if (end) {
      text.text = "没有更多了"
      progress.visibility = View.GONE
    } else {
      text.text = "正在加载……"
      progress.visibility = View.VISIBLE
    }
  }

  private fun setListViewPos(pos: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      requireView().findViewById<ListView>(R.id.goods_list).smoothScrollToPosition(pos)
    } else {
      requireView().findViewById<ListView>(R.id.goods_list).setSelection(pos)
    }
  }

  override fun init() {

  }

  override fun onStart() {
    super.onStart()
    // The footer is attached before getData, so it already exists when the first reply updates it.
    once.run {
      footer = View.inflate(activity, R.layout.footer_view, null)
      requireView().findViewById<ListView>(R.id.goods_list).addFooterView(footer)
      initListener()
      initPtrFrame()
      getData(true)
    }
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

  }

}
