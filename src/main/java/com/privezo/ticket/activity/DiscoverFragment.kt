/*
 * Loads the channel list and shows each channel's picture in fixed image slots: eight regular
 * slots and four special ones. Tapping a slot opens DiscoverListActivity for that channel. The
 * slots are collected inside once.run in onStart, and that same block makes the request. The reply
 * splits channels by type, sorts each group, and only then fills the pictures and attaches click
 * listeners.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.mcxiaoke.koi.ext.finish
import com.privezo.ticket.R
import com.privezo.ticket.base.BaseFragment
import com.privezo.ticket.model.Channel
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

import java.util.ArrayList
import java.util.Collections

class DiscoverFragment : BaseFragment() {
    override fun layoutId(): Int {
        return R.layout.discover
    }

    private val channelList = ArrayList<ImageView>()
    private val showChannelList = ArrayList<Channel>()
    private val channelSpList = ArrayList<ImageView>()
    private val showChannelSpList = ArrayList<Channel>()

    override fun init() {

    }

    override fun onStart() {
        super.onStart()
        once.run {
            channelList.apply {
                add(view.findViewById(R.id.channel1))
                add(view.findViewById(R.id.channel2))
                add(view.findViewById(R.id.channel3))
                add(view.findViewById(R.id.channel4))
                add(view.findViewById(R.id.channel5))
                add(view.findViewById(R.id.channel6))
                add(view.findViewById(R.id.channel7))
                add(view.findViewById(R.id.channel8))
            }
            channelSpList.apply {
                add(view.findViewById(R.id.channel_sp1_1))
                add(view.findViewById(R.id.channel_sp1_2))
                add(view.findViewById(R.id.channel_sp1_3))
                add(view.findViewById(R.id.channel_sp1_4))
            }
            getData()
        }
    }

    /**
     * 频道排序
     */
    private fun channelSort(arrayList: List<Channel>) {
        // Orders channels by ascending sort value, so the slot order follows that field and not
        // the order of the reply.
        Collections.sort(arrayList) { lhs, rhs -> if (lhs.sort < rhs.sort) -1 else 1 }
    }


    private fun getData() {
        api(activity).queryChannel()
            .execute {
                // A tab left before the reply has no view to fill any more.
                if (!isAdded) return@execute
                val all = it.list
                // With a total of 0, nothing is filled and no slot gets a listener.
                if (it.total > 0) {
                    for (channel in all) {
                        // Type 1 goes to the regular slots and type 2 to the special ones.
                        // Channels of any other type are not shown.
                        if (channel.type == 1) {
                            showChannelList.add(channel)
                            // The list is re-sorted after each add, so it is in order once the
                            // loop ends.
                            channelSort(showChannelList)
                        } else if (channel.type == 2) {
                            showChannelSpList.add(channel)
                            channelSort(showChannelSpList)
                        }
                    }

                    setView()
                    setListener()
                }
            }
    }

    /**
     * 设置listener
     */
    private fun setListener() {
        // Slot i opens the list for the i-th channel in sorted order. Channels beyond the eight
        // slots are left out.
        for (i in 0 until minOf(showChannelList.size, channelList.size)) {
            channelList[i].setOnClickListener {
                val intent = Intent(activity, DiscoverListActivity::class.java)
                // The chosen Channel object travels as an intent extra, so DiscoverListActivity
                // receives the channel itself and not just an id.
                intent.putExtra("channel", showChannelList[i])
                startActivity(intent)
            }
        }
        // Same pairing for the four special slots: channels beyond the fourth get no slot.
        for (j in 0 until minOf(showChannelSpList.size, channelSpList.size)) {
            channelSpList[j].setOnClickListener{
                val intent = Intent(activity, DiscoverListActivity::class.java)
                intent.putExtra("channel", showChannelSpList[j])
                startActivity(intent)
            }
        }
        val stockBuyBack = view.findViewById<LinearLayout>(R.id.stock_buy_back)
        // Safe call, because the layout may not contain this view.
        stockBuyBack?.setOnClickListener { v -> finish() }
    }

    /**
     * 设置频道的 View
     */
    private fun setView() {
        for (i in 0 until minOf(showChannelList.size, channelList.size)) {
            // The picture URL is the server host plus the banner picture path, with the channel's
            // listPic as the file name. Slots past the channel count keep their layout image.
            Glide.with(activity).load(Constant.HOST + "banner/pic?fileName=" + showChannelList[i].listPic).into(channelList[i])
        }
        for (j in 0 until minOf(showChannelSpList.size, channelSpList.size)) {
            Glide.with(activity).load(Constant.HOST + "banner/pic?fileName=" + showChannelSpList[j].listPic).into(channelSpList[j])
        }
    }
}
