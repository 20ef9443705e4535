/*
 * Extension helpers plus @JvmName top-level forwarders for Java callers. They cover preferences in
 * the "setting" file, API client lookup, Drawable-to-Bitmap conversion, BigDecimal rounding and
 * multiplication, Glide loading into a callback, a raw HTTP GET, JPEG decoding and a Retrofit Call
 * wrapper. The execute wrapper enqueues the call asynchronously and routes each response to
 * success, fail or nonAuth depending on the status code and the body.
 */
package com.privezo.ticket.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.MyApiEndpointInterface
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Only String, Int, Long, Float and Boolean values are written. Any other type leaves the editor
 * untouched, so the apply that follows stores nothing. apply saves asynchronously.
 */
fun <T> Context.setPref(key: String, value: T) {
    val prefs = prefs().edit()
    when (value) {
        is String -> prefs.putString(key, value)
        is Int -> prefs.putInt(key, value)
        is Long -> prefs.putLong(key, value)
        is Float -> prefs.putFloat(key, value)
        is Boolean -> prefs.putBoolean(key, value)
    }
    prefs.apply()
}

/**
 * The extension form and the apiOf form both delegate to ExtensionsKt.api. apiOf also accepts a
 * null context.
 */
fun Context.api(): MyApiEndpointInterface = ExtensionsKt.api(this)

@JvmName("apiOf")
fun api(context: Context?): MyApiEndpointInterface = ExtensionsKt.api(context)

fun Context.remove(key: String) {
    val prefs = prefs().edit()
    prefs.remove(key)
    prefs.apply()
}

fun Context.prefs(): SharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)

fun Drawable.toBitmap(): Bitmap {
    // A BitmapDrawable's own bitmap is returned as is, not copied.
    if (this is BitmapDrawable && bitmap != null) {
        return bitmap
    }
    val bitmap: Bitmap
    // A drawable with no intrinsic size, such as a ColorDrawable that reports -1, is drawn into a
    // 1x1 bitmap.
    if (this.intrinsicWidth > 0 && this.intrinsicHeight > 0) {
        bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.RGB_565)
    } else {
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
    }
    val canvas = Canvas(bitmap)
    // This changes the drawable's own bounds to the bitmap size before it is drawn.
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}

/**
 * Rounds toward zero, and null counts as zero. For example, 3.789 with scale 2 gives "3.78",
 * -3.789 gives "-3.78", and null gives "0.00".
 */
fun BigDecimal?.roundDown(scale: Int): String =
        if (this == null) BigDecimal.ZERO.setScale(scale, BigDecimal.ROUND_DOWN).toString()
        else this.setScale(scale, BigDecimal.ROUND_DOWN).toString()

@JvmName("roundDownOf")
fun roundDown(value: BigDecimal?, scale: Int) = value.roundDown(scale)

/**
 * A null receiver gives null. BigDecimal(Double) takes the exact binary value, so 0.1 becomes
 * slightly more than 0.1.
 */
fun BigDecimal?.mult(amount: Double) = this?.multiply(BigDecimal(amount))
fun BigDecimal?.mult(amount: Int) = this?.multiply(BigDecimal(amount))
fun BigDecimal?.mult(amount: Long) = this?.multiply(BigDecimal(amount))

@JvmName("multOf")
fun mult(value: BigDecimal?, amount: Int) = value.mult(amount)

/**
 * block runs only when Glide delivers the resource; nothing is called if the load fails.
 */
fun Context.glideLoad(url: String, block: (Drawable) -> Unit) {
    Glide.with(this).load(url).into(object : SimpleTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            block(resource)
        }
    })
}

@Throws(IOException::class)
fun String.get() = with(URL(this).openConnection() as HttpURLConnection) {
    Pair(inputStream, this)
}

fun InputStream.decodeJpg(): Bitmap {
    val options = BitmapFactory.Options()
    options.inPreferredConfig = Bitmap.Config.RGB_565
    val bitmap = BitmapFactory.decodeStream(this, null, options)
    return bitmap
}


/**
 * 接口请求统一扩展处理
 */
inline fun <reified T> Call<T>.execute(crossinline success: (T) -> Unit, noinline fail: ((Call<T>, Throwable) -> Unit)? = null, crossinline nonAuth: () -> Unit = { -> }) {
    // The call is enqueued rather than run, so this function returns before any callback fires.
    enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            fail?.invoke(call, t)
        }

        override fun onResponse(call: Call<T>, response: Response<T>?) {
            // A 403 goes to nonAuth, and no other callback is called for it. Any other
            // unsuccessful status goes to fail with a generic RuntimeException.
            if (response?.code() == 403) {
                nonAuth()
            } else if (response?.isSuccessful == false) {
                fail?.invoke(call, RuntimeException("访问数据出错"))
            } else {
                val obj = response?.body()
                // A BaseResult body whose isSuccess is false is reported as a failure even though
                // the HTTP call succeeded. A null body calls no callback at all.
                if (obj is BaseResult) {
                    if (!obj.isSuccess()) {
                        fail?.invoke(call, RuntimeException("访问数据出错"))
                        return
                    }
                }

                if (obj != null) {
                    success(obj)
                }
            }
        }
    })
}

/**
 * This shortcut has no fail handler and uses the default nonAuth, so errors and 403 responses are
 * silently dropped.
 */
inline fun <reified T> Call<T>.execute(crossinline success: (T) -> Unit) = execute(success, null)

/**
 * Takes the call as the first argument so Java code can use the wrapper. nonAuth keeps its empty
 * default here.
 */
inline fun <reified T> execute(call: Call<T>, crossinline success: (T) -> Unit, noinline fail: ((Call<T>, Throwable) -> Unit)? = null) =
        call.execute({ success(it) }, fail)
