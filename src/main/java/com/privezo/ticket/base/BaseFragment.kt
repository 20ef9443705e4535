package com.privezo.ticket.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privezo.ticket.util.Once

/**
 * Base of the home tabs: inflates layoutId() as the fragment's view and calls init() once that
 * view exists. once guards work a subclass does only on its first start.
 */
abstract class BaseFragment : Fragment() {

    protected val once = Once()

    abstract fun layoutId(): Int

    abstract fun init()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    // Support library 27.0.2 has neither of these: the host activity and the view, which throw
    // while the fragment is detached or has no view.
    fun requireActivity(): FragmentActivity = activity!!

    fun requireView(): View = view!!
}
