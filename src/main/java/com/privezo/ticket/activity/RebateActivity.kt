/*
 * Lets the user submit a rebate claim made of an order picture, goods name, order serial and
 * comment. Tapping the picture opens PhotoUtil's picker, onActivityResult uploads the chosen file
 * on a background thread, and the returned id is kept in imageId. Submission is refused until
 * imageId is set. Success finishes the screen, and a new upload first asks the server to delete
 * the previous picture.
 */
package com.privezo.ticket.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.privezo.ticket.R
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Rebate
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.ImageUtils
import com.privezo.ticket.util.PhotoUtil
import com.privezo.ticket.util.StringUtils
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import java.io.File
import java.lang.ref.WeakReference
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RebateActivity : BaseActivity() {

    /**
     * Server id of the last successfully uploaded picture, set only on the UI thread after an
     * upload returns a non-empty value. It gates submission and is the id deleteImg removes.
     */
    private var imageId: String? = null

    /**
     * Created in onCreate, before onStart attaches the click listener that dereferences it. It
     * shows the picker, keeps the camera file path and performs the upload.
     */
    private var photoUtil: PhotoUtil? = null

    /**
     * Views are looked up inside the listeners, so nothing is prepared here.
     */
    override fun setupView() {

    }

    override fun fillData() {
    }

    override fun setListener() {
        findViewById<LinearLayout>(R.id.stock_buy_back)
                .setOnClickListener({ finish() })

        // Field values are read at click time, so edits made after the upload are included.
        findViewById<Button>(R.id.rebate)
                .setOnClickListener({

                    if (StringUtils.isEmpty(imageId)) {
                        showToast("请上传图片，如已上传请等待")
                    } else {
                        var rebate = Rebate()
                        rebate.setOrderPic(imageId)
                        rebate.setGoodsName(findViewById<EditText>(R.id.goods_name).text.toString())
                        rebate.setOrderSerial(findViewById<EditText>(R.id.orderSerial).text.toString())
                        rebate.setUserComment(findViewById<EditText>(R.id.goods_comment).text.toString())
                        // On success the screen finishes, and RebateLogActivity's onRestart then
                        // reloads the list.
                        HttpControl.getInstance(this).rebate(rebate).enqueue(object : Callback<BaseResult> {
                            override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
                                // A failed result shows the message from the response body.
                                if (isHttpFailed(response)) {
                                    var msg = response.body()!!.message
                                    showToast(msg)
                                } else {
                                    showToast("晒单返利提交成功")
                                    finish()
                                }
                            }

                            override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                                Log.e("onFailure", t.message, t)
                                showToast("访问数据出错")
                            }
                        })
                    }

                })

        findViewById<TextView>(R.id.question).setOnClickListener({
            val intent = Intent(this, PublicLayoutActivity::class.java)
            // Opens the help article in PublicLayoutActivity, which receives it as the "url"
            // extra.
            intent.putExtra("url", "http://mp.weixin.qq.com/s/Qkem75pNnQY96kjPtN61LA")
            startActivity(intent)
        })

        findViewById<ImageView>(R.id.order_pic)
                .setOnClickListener({
                    photoUtil!!.showPicturePopupWindow(this, R.id.mine_rebate)
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_rebate)
        photoUtil = PhotoUtil()
    }

    override fun onStart() {
        super.onStart()
        // Listeners and data setup run from onStart through once.
        once.run { setListener();fillData(); }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only PhotoUtil's request code is handled; any other request code or a cancelled pick
        // leaves imageId unchanged.
        if (requestCode == PhotoUtil.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            var path = ""
            // A missing data URI means the camera was used, so the path photoUtil prepared is read
            // instead.
            if (data == null || data.data == null) {
                path = photoUtil!!.mImagePath
            } else {
                path = ImageUtils.getFilePathByFileUri(this,data)
            }
            // The upload blocks, so it runs in bg, and view updates return to the main thread with
            // runOnUiThread.
            bg {
                var imageFile = File(path)
                var header = HashMap<String, String>()
                // The text after the last slash becomes the "key" header, e.g.
                // "/sdcard/DCIM/a.jpg" gives "a.jpg".
                var fileName = path.substring(path.lastIndexOf("/") + 1)
                header.put("key", fileName)
                var response = photoUtil!!.uploadFile(Constant.HOST + "banner/upload", imageFile, header, this@RebateActivity)
                // A response without "success" is not parsed and leaves the current image and id
                // unchanged.
                if(response.contains("success")){
                    var json = JSON.parseObject(response)
                    var value = json.getString("value")
                    runOnUiThread {
                        if(StringUtils.isNotEmpty(value)){
                            //上传成功的情况下删除之前上传的图片
                            deleteImg();
                            //显示上传的图片
                            findViewById<ImageView>(R.id.order_pic)
                                    ?.setImageBitmap(convertToBitmap(path, 150, 150))
                            //新上传的图片id
                            imageId = value
                        } else {
                            toast("上传图片失败")
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除之前上传的图片
     */
    private fun deleteImg() {
        // Reads imageId before onActivityResult overwrites it, so the old picture is the one
        // deleted; the result is ignored.
        api(this).delImage(imageId).execute { }
    }

    /**
     * Decodes the file subsampled near the target size, then stretches it to exactly w by h.
     */
    private fun convertToBitmap(path: String, w: Int, h: Int): Bitmap {
        val opts = BitmapFactory.Options()
        // 设置为ture只获取图片大小
        opts.inJustDecodeBounds = true
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888
        // 返回为空
        BitmapFactory.decodeFile(path, opts)
        val width = opts.outWidth
        val height = opts.outHeight
        var scaleWidth = 0f
        var scaleHeight = 0f
        // For 600x450 into 150x150 the ratios are 4 and 3.
        if (width > w || height > h) {
            // 缩放
            scaleWidth = width.toFloat() / w
            scaleHeight = height.toFloat() / h
        }
        opts.inJustDecodeBounds = false
        // The larger ratio wins, so 4 gives a 150x112 decode before the final stretch. Images
        // within bounds keep both ratios at 0, which BitmapFactory treats as no subsampling.
        val scale = Math.max(scaleWidth, scaleHeight)
        // toInt truncates, so a 2.67 ratio samples by 2 and decodes larger than the target.
        opts.inSampleSize = scale.toInt()
        val weak = WeakReference(BitmapFactory.decodeFile(path, opts))
        return Bitmap.createScaledBitmap(weak.get(), w, h, true)
    }
}
