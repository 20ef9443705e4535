package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.privezo.ticket.model.Banner

/**
 * Pages of the banner roll pager, one picture per Banner, showing the bitmap loaded into it.
 */
class ImagePlayerAdaptor(private var banners: List<Banner>, private val context: Context) : PagerAdapter() {

    fun addMore(more: List<Banner>) {
        banners = banners + more
    }

    override fun getCount(): Int = banners.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.setImageBitmap(banners[position].bitmap)
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
