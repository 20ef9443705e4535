/*
 * Shows three guide pages in a ViewPager, then opens HomeActivity and finishes. That happens when
 * the button on the last page is tapped, or after 5 seconds if the user has not paged onward.
 * Inside once.run, onStart first fills the lateinit fields in setupView, and setListener and
 * fillData depend on those fields being set first. The page listener writes moved, and the delayed
 * check reads it.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.ViewPagerAdapter

import org.jetbrains.anko.startActivity

class GuideActivity : BaseActivity() {
    /**
     * Once set, this is never cleared; it becomes true as soon as onPageScrolled reports a
     * position above 0.
     */
    var moved = false

    override fun fillData() {
        val adapter = ViewPagerAdapter(views, this)
        guide_viewpager.adapter = adapter

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide)
    }

    override fun onStart() {
        super.onStart()

        once.run {
            setupView()
            setListener()
            fillData()
            // 5 秒内未滑动引导页则自动进入首页
            com.pawegio.kandroid.runDelayed(5000L) {
                // If the button has already finished the activity, this check stops the delayed
                // task from opening a second HomeActivity.
                if (!isDestroyed && !isFinishing) {
                    if (!moved) {
                        startActivity<HomeActivity>();
                        finish();
                    }
                }
            }

        }

    }

    override fun setupView() {
        val inflater = LayoutInflater.from(this)
        val guide1 = inflater.inflate(R.layout.guide_1, null)
        val guide2 = inflater.inflate(R.layout.guide_2, null)
        val guide3 = inflater.inflate(R.layout.guide_3, null)

        views = ArrayList<View>()
        // 将要分页显示的View装入数组中
        views.add(guide1)
        views.add(guide2)
        views.add(guide3)

        guide_viewpager = findViewById<View>(R.id.guide_viewpager) as ViewPager
        // The button is looked up in guide3's inflated view because it belongs to that page rather
        // than to the activity's content view.
        start = guide3.findViewById<View>(R.id.start) as Button
    }

    override fun setListener() {

        start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity<HomeActivity>();
                finish();
            }
        })

        guide_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The position is the page at the left edge, so a swipe from the first page counts
                // only once the second page has scrolled fully into place.
                if (position > 0)
                    moved = true;
            }

            override fun onPageSelected(position: Int) {}
        })
    }

    private lateinit var start: Button

    private lateinit var guide_viewpager: ViewPager

    private lateinit var views: MutableList<View>
}
