/*
 * Builds the home screen: a search entry, a banner carousel, a sticky-header pager of eleven goods
 * tabs with pull-to-refresh, and one-off dialogs. onStart runs the setup steps inside once.run.
 * onResume clears the search field's focus and then checks the stored preference keys isFirstOpen,
 * recommend and interest to decide which dialog, if any, to launch. The pull-to-refresh handler
 * and the top button always act on whichever page shvp_content reports as current.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ListView
import com.alibaba.fastjson.JSON
import com.jude.rollviewpager.hintview.ColorPointHintView
import com.jude.rollviewpager.RollPagerView
import com.library.SlidingTabLayout
import com.library.StickHeaderViewPager
import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.activity.GoodsFragment.Companion.newInstance
import com.privezo.ticket.activity.adaptor.ImagePlayerAdaptor
import com.privezo.ticket.activity.dialog.GiftDialog
import com.privezo.ticket.activity.dialog.IncomeDialog
import com.privezo.ticket.base.BaseFragment
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.GoodsVO
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.StringUtils
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.glideLoad
import com.privezo.ticket.util.toBitmap
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.jetbrains.anko.support.v4.startActivity
import java.util.Arrays

/**
 * Each of these properties calls findViewById on the receiver every time it is read, so every
 * requireView().x use in this class searches the view tree again.
 */
private val View.search_text get() = findViewById<EditText>(R.id.search_text)
private val View.search get() = findViewById<View>(R.id.search)
private val View.top_btn get() = findViewById<View>(R.id.top_btn)
private val View.shvp_content get() = findViewById<StickHeaderViewPager>(R.id.shvp_content)
private val View.stl_stick get() = findViewById<SlidingTabLayout>(R.id.stl_stick)
private val View.refresh_view_frame get() = findViewById<PtrClassicFrameLayout>(R.id.refresh_view_frame)
private val View.roll_view_pager get() = findViewById<RollPagerView>(R.id.roll_view_pager)

class IndexFragment : BaseFragment() {
    override fun layoutId(): Int {
        return R.layout.index
    }

    // First open without login shows the gift dialog; otherwise a stored recommendation is shown once.
    private fun dealEvent() {
        val isFirstOpen = BaseActivity.getSharePreference(requireActivity(), "isFirstOpen")

        // Only the exact stored string "false" counts as already opened, so a missing preference
        // also shows the gift dialog.
        if (!BaseActivity.isLoggedIn(
                requireActivity()
            ) && "false" != isFirstOpen
        ) {
            startActivity(Intent(requireActivity(), GiftDialog::class.java))
            // The flag is written after the launch, so the gift dialog appears at most once per
            // install unless the preference is reset.
            BaseActivity.setSharePreference(requireActivity(), "isFirstOpen", "false")
        } else {
            val recommend = BaseActivity.getSharePreference(requireActivity(), "recommend")
            val interest = BaseActivity.getSharePreference(requireActivity(), "interest")
            // The recommend dialog is shown only when a stored value exists, and both keys are
            // cleared afterwards, so each stored recommendation is shown once; interest is passed
            // on even if it is absent.
            if (!StringUtils.isEmpty(recommend)) {
                val vo = JSON.parseObject(recommend, GoodsVO::class.java)
                var incomeDialog = Intent(requireActivity(), IncomeDialog::class.java)
                incomeDialog.putExtra("goodsVO", vo)
                incomeDialog.putExtra("interest", interest)
                startActivity(incomeDialog)
                BaseActivity.setSharePreference(requireActivity(), "recommend", null)
                BaseActivity.setSharePreference(requireActivity(), "interest", null)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        val v = requireView().search_text
        // The focus listener opens SearchActivity whenever search_text gains focus, so focus is
        // cleared here and the field must gain focus again before it can reopen the search screen.
        v.clearFocus()
        dealEvent()
        MobclickAgent.onResume(requireActivity())
    }

    private fun initListener() {
        requireView().search_text.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                startActivity<SearchActivity>()
            }
        }
        requireView().search_text.setOnClickListener {
            startActivity<SearchActivity>()
        }

        requireView().search.setOnClickListener {
            startActivity<SearchActivity>()
        }

        requireView().top_btn.setOnClickListener {
            // This is skipped when the pager has no current page; otherwise the current page's
            // scroll view is cast to ListView and moved back to position 0.
            if (requireView().shvp_content.currentView != null) {
                val listView = requireView().shvp_content.currentView.scrollView as ListView
                BaseActivity.setListViewPos(
                    listView,
                    0
                )
            }
        }
    }

    private fun initMenu() {
        // With eleven pages, a limit of 10 puts every page within reach of any position (page 0 to
        // page 10 is 10 steps), so no page is dropped during swipes.
        requireView().shvp_content.viewPager.offscreenPageLimit = 10
        StickHeaderViewPager.StickHeaderViewPagerBuilder.stickTo(requireView().shvp_content)
            .setFragmentManager(requireActivity().supportFragmentManager).addScrollFragments(
                newInstance("最新", null, true) ,
                newInstance("女装", 1L) ,
                newInstance("男装", 2L) ,
                newInstance("母婴", 3L) ,
                newInstance("百货", 4L) ,
                newInstance("文体", 5L) ,
                newInstance("内衣", 6L) ,
                newInstance("美妆", 7L) ,
                newInstance("家居", 8L) ,
                newInstance("配饰", 9L) ,
                newInstance("其它", 10L)
            ).notifyData()

        // The tab strip is bound after notifyData so it reads the pager once its pages are added.
        requireView().stl_stick.setViewPager(requireView().shvp_content.viewPager)
    }

    private fun initPtrFrame() {
        requireView().refresh_view_frame.setLastUpdateTimeRelateObject(this)
        requireView().refresh_view_frame.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(
                frame: PtrFrameLayout, content: View,
                header: View
            ): Boolean {
                // A pull may start only when the current page's list reports a scroll offset of
                // exactly 0f; with no scroll view it is refused and logged.
                return if (requireView().shvp_content.currentView.scrollView == null) {
                    Log.e("IndexFragment", "fragment 为空，暂时不知道原因")
                    false
                } else {
                    val f = content as StickHeaderViewPager
                    f.getScrollY(requireView().shvp_content.currentView.scrollView as AbsListView) == 0f
                }
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // The current page is cast to GoodsFragment and given the frame before
                // getData(true) is called on it.
                var fragment = requireView().shvp_content.currentView as GoodsFragment
                fragment.setmPtrFrame(requireView().refresh_view_frame)
                requireView().shvp_content.currentView.getData(true)
            }
        })

        // In this pull-to-refresh library, resistance 1.7 slows the drag and a ratio of 1.2 means
        // the header must be pulled to 1.2 times its height before a refresh triggers.
        requireView().refresh_view_frame.setResistance(1.7f)
        requireView().refresh_view_frame.setRatioOfHeaderHeightToRefresh(1.2f)
        requireView().refresh_view_frame.setDurationToClose(200)
        requireView().refresh_view_frame.setDurationToCloseHeader(1000)
        // Horizontal drags do not start a pull, so swipes between tabs still reach the pager.
        requireView().refresh_view_frame.disableWhenHorizontalMove(true)
        // With pull-to-refresh off, the refresh starts on release rather than as soon as the
        // threshold is passed; the header stays visible while refreshing.
        requireView().refresh_view_frame.setPullToRefresh(false)
        requireView().refresh_view_frame.setKeepHeaderWhenRefresh(true)
        requireView()!!.refresh_view_frame.postDelayed(Runnable {

        }, 100)

    }

    private fun getData() {
        HttpControl.getInstance(requireActivity())
            .getBanner().execute {
                // A tab left or a screen closed before the reply has no view or activity any more.
                if (!isAdded) return@execute
                // An empty banner list leaves the carousel untouched.
                if (it.list.size > 0) {
                    // The adapter starts empty and grows as images arrive, so banners appear in
                    // the order their images finish loading, not list order.
                    val adaptor = ImagePlayerAdaptor(ArrayList(), requireActivity())
                    if (requireView().roll_view_pager != null) {
                        requireView().roll_view_pager.setAdapter(adaptor)
                        // Slides advance every 3000 ms with a 500 ms transition.
                        requireView().roll_view_pager.setPlayDelay(3000)
                        requireView().roll_view_pager.setAnimationDurtion(500)
                        requireView().roll_view_pager.setHintView(
                                ColorPointHintView(requireActivity(), Color.RED, Color.WHITE))

                        it.list.forEach {
                            var banner = it
                            // The file name is appended to the query string as received.
                            var url = Constant.HOST + "banner/pic?fileName=" + banner.fileName
                            requireActivity().glideLoad(url) {
                                // A banner whose image load yields null is never added.
                                if (it != null) {
                                    banner.bitmap = it.toBitmap()
                                    adaptor.addMore(Arrays.asList(banner))
                                    adaptor.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
    }

    override fun init() {

    }

    override fun onStart() {
        super.onStart()
        // The steps run in this order: listeners, pull-to-refresh, tabs, then the banner request.
        once.run {
            initListener()
            initPtrFrame()
            initMenu()
            getData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

}
