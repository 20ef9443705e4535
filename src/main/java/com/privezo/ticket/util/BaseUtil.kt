/*
 * Static helpers for checking connectivity, reading the app version name, downloading an update
 * package with progress, starting its installer and fetching a remote image as a bitmap.
 * getFileFromServer and installApk work as a pair: the first writes update.apk to external storage
 * and returns it, and the second hands that file to ACTION_VIEW. The download and image methods do
 * blocking network I/O on the calling thread.
 */
package com.privezo.ticket.util

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.mcxiaoke.koi.ext.closeQuietly
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 *  Description :一些基础方法
 */
class BaseUtil{
    companion object{
        /**
         * 检测网络是否可用
         */
        fun isNetworkConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = cm.activeNetworkInfo
            // Logs "null" when there is no active network; otherwise it logs the isConnected flag.
            Log.i("network:", if (ni == null) "null" else ni.isConnected.toString() + "")


            // Returns false both when there is no active network and when one exists but is not
            // connected.
            return ni != null && ni.isConnected
        }
        /**
         * 版本信息
         */
        fun getVersion(context: Context): String {
            try {
                val manager = context.packageManager
                val info = manager.getPackageInfo(context.packageName, 0)
                return info.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                // An unknown package name gives an empty string instead of an exception.
                return ""
            }

        }
        @Throws(Exception::class)
        fun getFileFromServer(path: String, pd: ProgressDialog): File {
            // The download runs only while external storage is mounted; otherwise a
            // RuntimeException is thrown.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val url = URL(Constant.HOST + "system/apk_v1?fileName=" + path)
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                //获取到文件的大小
                pd.setProgressNumberFormat("%1d kb/%2d kb")
                // The dialog counts in whole kilobytes. For example, a contentLength of 2,560,000
                // bytes gives a max of 2500. An unknown length of -1 gives a max of 0.
                pd.max = conn.contentLength / 1024
                val `is` = conn.inputStream
                // Every download uses the same file name, so an earlier update.apk is overwritten.
                val file = File(Environment.getExternalStorageDirectory(), "update.apk")
                val fos = FileOutputStream(file)
                val bis = BufferedInputStream(`is`)
                val buffer = ByteArray(1024)
                var len: Int
                var total = 0
                // Each pass reads up to 1024 bytes. The let stores the count in len and also
                // yields it, so a return of -1 ends the loop.
                while ((bis.read(buffer).let { len = it; it }) != -1) {
                    fos.write(buffer, 0, len)
                    total += len
                    //获取当前下载量
                    pd.progress = total / 1024
                }
                fos.close()
                bis.close()
                `is`.close()
                return file
            } else {
                throw RuntimeException("下载失败")
            }
        }
        fun installApk(file: File, context: Context) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive")
            context.startActivity(intent)
        }

        fun readImage(path:String):Bitmap? {
            var inputStream:InputStream?  = null

            try {
                val url = URL(path);
                /*得到一个URLConnection 成员变量 */
                var  urlc:HttpURLConnection= url.openConnection() as HttpURLConnection
                /*得到输入流*/
                inputStream = urlc.getInputStream();
                /*设置到biofactoryOptions对象的inPreferredConfig 成员变量*/
                val biofactoryOptions:BitmapFactory.Options=BitmapFactory.Options();
                /*开始解码位图，返回一个经过biofactoryOptions成员变量处理的位图*/
                biofactoryOptions.inPreferredConfig= Bitmap.Config.RGB_565
                // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha. The result is
                // null if the data cannot be decoded or if any exception is thrown.
                return BitmapFactory.decodeStream(inputStream, null, biofactoryOptions)
            } catch (e:Exception) {
                return null
            } finally {
                // Runs on both the success path and the exception path, so the stream is closed
                // either way.
                inputStream?.closeQuietly()
            }
        }
    }

}
