// Stand-in for kandroid's runAsync (a background thread) and runDelayed (on the main looper).
package com.pawegio.kandroid

import android.os.Handler
import android.os.Looper

fun runAsync(action: () -> Unit) = Thread(Runnable(action)).start()

fun runDelayed(delayMillis: Long, action: () -> Unit) = Handler(Looper.getMainLooper()).postDelayed(Runnable(action), delayMillis)
