// Stand-in for kandroid's View.visible property (true: VISIBLE, false: GONE).
package com.pawegio.kandroid

import android.view.View

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
