// Stand-in for Anko's View.onClick { } listener (sdk25 coroutines flavour), run on the main thread.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    // Calls handler directly; Anko instead launches it as a coroutine.
    setOnClickListener { v -> handler(v) }
}
