package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.widget.BaseAdapter

/**
 * Base of the list adaptors: a subclass sets datas and context in its init block and binds rows in
 * getView. clear and addMore replace datas with a new list, so the list handed in is never
 * changed; callers call notifyDataSetChanged afterwards.
 */
abstract class MyAdaptor<T> : BaseAdapter() {

    lateinit var datas: List<T>

    lateinit var context: Context

    fun clear() {
        datas = ArrayList()
    }

    fun addMore(more: List<T>) {
        datas = datas + more
    }

    override fun getCount(): Int = datas.size

    override fun getItem(position: Int): T = datas[position]

    override fun getItemId(position: Int): Long = position.toLong()
}
