package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

/**
 * 功    能:视图分页适配器
 */

class ViewPagerAdapter(private val views: List<View>, private val context: Context) : PagerAdapter() {

    override fun getCount(): Int {
        return views.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so identity comparison
        // suffices.
        return view === obj
    }

    /**
     * Pages are looked up by position, so the list must not change while paging.
     */
    override fun destroyItem(container: View?, position: Int, `object`: Any?) {
        (container as ViewPager).removeView(views[position])
    }

    override fun instantiateItem(container: View?, position: Int): Any {
        (container as ViewPager).addView(views[position])
        return views[position]
    }
}
