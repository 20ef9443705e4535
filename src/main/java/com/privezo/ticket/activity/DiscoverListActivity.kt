/*
 * Shows the goods of one channel, passed in the intent as a serializable "channel" extra, in a
 * two-column grid with a header picture above and a loading footer below. Goods are paged by an
 * offset, start, which grows by the size of each reply. Scrolling to the last item asks for the
 * next page. A pull-to-refresh resets start to 0 and asks again with clear set. Each request is
 * kept in lastCall, so only the newest reply changes the adapter and the footer text.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.DiscoverAdaptor
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Channel
import com.privezo.ticket.model.Goods
import com.privezo.ticket.model.para.GoodsQueryPara
import com.privezo.ticket.util.Constant

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DiscoverListActivity : BaseActivity() {
    private var footer: View? = null
    private var header: View? = null
    private var discover_detail_pic: ImageView? = null
    private var channel: Channel? = null
    private var discoverAdaptor: DiscoverAdaptor? = null
    /**
     * Offset of the next page; it grows by each accepted reply's list size and is reset to 0 only
     * when a pull-to-refresh begins.
     */
    private var start: Int = 0
    /**
     * Page size sent with every request; a reply shorter than this switches the footer to its end
     * text.
     */
    private val limit: Int = 20
    private var mPtrFrame: PtrClassicFrameLayout? = null
    /** The latest goods request; a reply to any earlier one is dropped. */
    private var lastCall: Call<ListResult<Goods>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.discover_list)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // views and data are set up only on the first start
        once.run {
            this.setupView()
            this.setListener()
            this.fillData()
        }
    }

    override fun setupView() {
        // GridLayoutManager is a LinearLayoutManager, so the scroll listener's first branch
        // handles it; the other branches only matter if this manager is changed.
        val list = findViewById(R.id.discover_list) as RecyclerView
        list.layoutManager = GridLayoutManager(this,2)
        // Footer and header are only inflated here; operateAdaptor attaches them when it builds
        // the adapter from the first accepted reply.
        footer = View.inflate(this,R.layout.footer_view,null)
        header = View.inflate(this,R.layout.discover_header_view,null)
        // The picture stays empty until getData loads the channel's detail image into it.
        discover_detail_pic = header!!.findViewById(R.id.discover_detail_pic) as ImageView
        this.initPtrFrame()
    }

    override fun setListener() {
        val list = findViewById(R.id.discover_list) as RecyclerView
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // Paging is checked only when scrolling settles, not on every onScrolled event.
                // This keeps one fling from starting many requests.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem: Int
                    val layoutManager = recyclerView!!.layoutManager
                    if (layoutManager is GridLayoutManager) {
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    }else if (layoutManager is LinearLayoutManager){
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    }else if (layoutManager is StaggeredGridLayoutManager){
                        // A staggered grid has several spans, so the array is sized by spanCount and
                        // filled by findLastVisibleItemPositions(). The largest entry is taken as the last visible item.
                        val into = IntArray(layoutManager.spanCount)
                        layoutManager.findLastVisibleItemPositions(into)
                        lastVisibleItem = this@DiscoverListActivity.findMax(into)
                    } else{
                        lastVisibleItem = -1;
                    }

                    // The next page is fetched only when the last item is visible. A second settle at
                    // the bottom before the reply sends another request with the same start, and
                    // only the reply to that later request is used.
                    if (lastVisibleItem == recyclerView.layoutManager.itemCount - 1) {
                        // Example: with 22 adapter items, settling with position 21 visible
                        // requests the page at the current start, without clearing.
                        this@DiscoverListActivity.getGoodsByChannel(false)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {

            }
        })

        val back = findViewById(R.id.stock_buy_back) as LinearLayout
        back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@DiscoverListActivity.finish()
            }
        })
    }

    /**
     * 找到int数组最大值
     */
    private fun findMax(ints: IntArray): Int {
        // Seeds with the first entry, so the array must hold at least one value; for [5, 7] the
        // loop returns 7.
        var max = ints[0]
        for (anInt in ints) {
            if (anInt > max) {
                max = anInt
            }
        }
        return max
    }

    override fun fillData() {
        // The first load passes clear, so a channel with no goods still builds an empty adapter
        // with its header and footer.
        this.getData(true)
    }

    private fun getData(clear: Boolean?) {
        val bundle: Bundle? = this.intent.extras
        // Without a channel there is no id to query, so the screen shows a toast and closes before
        // any request.
        if(bundle == null || bundle.getSerializable("channel") == null){
            showToast("获取数据失败")
            this.finish()
            return
        }
        channel = bundle.getSerializable("channel") as Channel
        // The header image is fetched by Glide from the server's banner/pic path, with the
        // channel's detailPic as the fileName parameter.
        Glide.with(this).load(Constant.HOST+"banner/pic"+"?fileName="+channel!!.detailPic).into(discover_detail_pic!!)
        this.getGoodsByChannel(clear)
    }

    private fun getGoodsByChannel(clear: Boolean?) {
        val para = GoodsQueryPara();
        para.channelId = channel!!.id
        para.start = this.start
        para.limit = this.limit
        // The call is stored before it is enqueued, so the callback can compare itself against the
        // newest request.
        HttpControl.getInstance(this).queryGoods(para).also { lastCall = it }.enqueue(object : Callback<ListResult<Goods>> {
            override fun onResponse(call: Call<ListResult<Goods>>, response: Response<ListResult<Goods>>) {
                // The refresh spinner is closed on every reply, including one that is dropped as
                // stale just after.
                if (this@DiscoverListActivity.mPtrFrame != null) {
                    this@DiscoverListActivity.mPtrFrame!!.refreshComplete()
                }
                if (call != lastCall) return
                // A 200 reply whose body reports no success also takes the error branch; start is
                // then left unchanged.
                if (response.code() == 200 && response.body()!!.isSuccess) {
                    val list = response.body()!!.list
                    // Example: start 0 and a full page of 20 give 20 with the footer still
                    // loading; a later page of 7 gives 27 and shows the end text, since 7 < limit.
                    start += list.size
                    // An empty page reaches the adapter only when clearing, which empties the grid
                    // after a refresh; an empty paging reply leaves the items as they are and only
                    // updates the footer.
                    if (list.size <= 0) {
                        if (clear!!) {
                            operateAdaptor(list,clear)
                        }
                    } else {
                        operateAdaptor(list,clear);
                    }
                    if(list.size < limit){
                        setFooterStatus(true)
                    }else{
                        setFooterStatus(false)
                    }
                } else {
                    Log.i("response:", response.code().toString()+","+response.body()?.message)
                    showToast("访问数据出错")
                }
            }

            override fun onFailure(call: Call<ListResult<Goods>>, t: Throwable) {
                if (this@DiscoverListActivity.mPtrFrame != null) {
                    this@DiscoverListActivity.mPtrFrame!!.refreshComplete()
                }
                Log.e("onFailure", t.message, t)
                showToast("访问数据出错")
            }
        })
    }
    private fun operateAdaptor(list: List<Goods>, clear: Boolean?) {
        // The first accepted list builds the adapter and attaches the footer and header; clear is
        // not read here because there is nothing to remove yet.
        if (discoverAdaptor == null) {
            discoverAdaptor = DiscoverAdaptor(list, this)
            val goodsRecyclerView = findViewById(R.id.discover_list) as RecyclerView
            goodsRecyclerView.adapter = discoverAdaptor
            discoverAdaptor!!.setFooterView(footer!!)
            discoverAdaptor!!.setHeaderView(header)
        } else {
            // A refresh empties the adapter before the new page is appended, and the whole data
            // set is then redrawn.
            if (clear!!) {
                discoverAdaptor!!.clear()
            }
            discoverAdaptor!!.addMore(list)
            discoverAdaptor!!.notifyDataSetChanged()
        }
    }

    /**
     * end true shows the no-more text and hides the spinner; false shows the loading text with the
     * spinner.
     */
    private fun setFooterStatus(end: Boolean) {
        val loading = this.footer!!.findViewById(R.id.tv_loading) as TextView
        val progress = this.footer!!.findViewById(R.id.progress_loading) as ProgressBar
        if(end){
            loading.setText("没有更多了")
            progress.visibility = View.GONE
        }else{
            loading.setText("正在加载……")
            progress.visibility = View.VISIBLE
        }
    }
    private fun initPtrFrame() {
        this.mPtrFrame = findViewById(com.privezo.ticket.R.id.refresh_view_frame) as PtrClassicFrameLayout
        this.mPtrFrame!!.setLastUpdateTimeRelateObject(this)
        this.mPtrFrame!!.setPtrHandler(object : PtrHandler {
            // A pull can start only when the content cannot scroll up any further, using the
            // library's default check.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            // The offset is reset before the request, so the first page is fetched again and the
            // clear flag makes it replace the grid.
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                start = 0
                getGoodsByChannel(true)
            }
        })
        // These values tune the pull resistance, how far beyond the header height a pull must go
        // to refresh, and the durations of the close animations.
        this.mPtrFrame!!.setResistance(1.7f)
        this.mPtrFrame!!.setRatioOfHeaderHeightToRefresh(1.2f)
        this.mPtrFrame!!.setDurationToClose(200)
        this.mPtrFrame!!.setDurationToCloseHeader(1000)
        this.mPtrFrame!!.setPullToRefresh(false)
        this.mPtrFrame!!.setKeepHeaderWhenRefresh(true)
        this.mPtrFrame!!.postDelayed( {},100)
    }

}
