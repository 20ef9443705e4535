/*
 * Acts as the launch screen: it obtains the phone-state permission, caches a device token and the
 * server's start-up data, then sends the user to the guide, the home screen or an app update.
 * onCreate either asks for the permission or calls init directly, and onRequestPermissionsResult
 * calls init whatever the answer. init sends first launches to GuideActivity; otherwise
 * upgradeVersion fetches the published version. Every outcome ends in toHome except accepting the
 * update dialog, which downloads and installs the APK and quits the app.
 */
package com.privezo.ticket.activity

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import com.alibaba.fastjson.JSON
import com.pawegio.kandroid.runAsync
import com.privezo.ticket.R
import com.privezo.ticket.base.model.GeneralResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.SystemPara
import com.privezo.ticket.util.BaseUtil
import com.privezo.ticket.util.StringUtils
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.telephonyManager
import org.jetbrains.anko.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 启动页
 */
class IntroduceActivity : BaseActivity() {
    /**
     * Request code that onRequestPermissionsResult checks to recognise the answer to this screen's
     * own permission prompt.
     */
    private val REQUEST_READ_PHONE_STATE: Int = 200

    override fun setupView() {

    }

    override fun setListener() {

    }

    override fun fillData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.introduce)
        setupView()

        // The prompt is shown only when the permission is missing; init then waits until the
        // answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this@IntroduceActivity,
                        Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_PHONE_STATE),
                    REQUEST_READ_PHONE_STATE)
        } else {
            init()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // An empty result array, as when the prompt is dismissed, counts as a denial; the
            // launch goes on either way, and getInitData catches a failing device-id read.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                application.toast("申请权限被拒绝，您将收不到收益提醒！")
            }
            init()
        }
    }

    private fun init() {
        getInitData()
        // Stores guide as "true" only when the key is empty, so an existing value is never
        // overwritten.
        if (getSharePreference("guide").isEmpty()) {
            setSharePreference("guide", "true")
        }
        //获取设置的配置信息
        val isFirstOpen = getSharePreference("isFirstOpen")
        //判断程序是首次启动,然后跳转
        if ("false" != isFirstOpen) {
            startActivity<GuideActivity>()
            finish()
        } else {
            upgradeVersion()
        }
    }

    /**
     * 判断软件版本
     */
    private fun upgradeVersion() {
        HttpControl.getInstance(application).getSystemPara("version_quanke").enqueue(object : Callback<GeneralResult<SystemPara>> {
            override fun onResponse(call: Call<GeneralResult<SystemPara>>,
                                    response: Response<GeneralResult<SystemPara>>) {
                if (isHttpFailed(response)) {
                    application.toast("访问数据出错")
                    toHome()
                    return
                }
                val systemPara = response.body()
                val value = systemPara!!.value.value
                // Splits "version,url" on commas and drops trailing empty pieces. For example,
                // "3.0,path" against installed "2.9" gives ["3.0","path"] and shows the dialog for
                // "path", while "3.0," gives ["3.0"] and goes home.
                val versionAndUrl = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (versionAndUrl[0] == BaseUtil.getVersion(this@IntroduceActivity.application)) {
                    toHome()
                } else if (versionAndUrl.size >= 2
                        && versionAndUrl[1].isNotBlank()) {
                    showUpdateDialog(versionAndUrl[1])
                } else {
                    toHome()
                }
            }

            override fun onFailure(call: Call<GeneralResult<SystemPara>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                application.toast("访问数据出错")
                toHome()
            }
        })
    }

    fun toHome() {
        startActivity<HomeActivity>()
        finish()
    }

    /**
     * 提示更新新版本对话框
     */
    private fun showUpdateDialog(path: String) {
        val builder = AlertDialog.Builder(this@IntroduceActivity)
        builder.setTitle("版本升级")
        builder.setMessage("检测到最新版本，请及时更新！")
        builder.setPositiveButton("确定") { dialog, which ->
            Log.i("", "下载apk,更新")
            dialog.dismiss()
            downLoadApk(path)
        }
        builder.setNegativeButton("取消") { dialog, which ->
            dialog.dismiss()
            toHome()
        }
        builder.create().show()
    }

    /**
     * 从服务器中下载APK
     */
    private fun downLoadApk(path: String) {
        val pd = ProgressDialog(this@IntroduceActivity)
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pd.setMessage("正在下载更新")
        pd.show()
        // The download runs off the main thread while the progress dialog stays up; installing and
        // error handling switch back through runOnUiThread.
        runAsync {
            try {
                val file = BaseUtil.getFileFromServer(path, pd)
                runOnUiThread {
                    Thread.sleep(1000)
                    BaseUtil.installApk(file, this@IntroduceActivity)
                    setSharePreference(this@IntroduceActivity, "guide", "true")
                    BaseActivity.quitApplication()
                }
            } catch (e: Exception) {
                Log.e("", e.message, e)
                runOnUiThread {
                    // a toast needs a looper, so it is shown on the UI thread
                    application.toast("下载新版本失败")
                    pd.dismiss()
                    toHome()
                }
            }
        }

    }

    private fun getInitData() {
        // A stored token is used first; the telephony device id is only read, and then cached,
        // when none is stored.
        var deviceToken = getSharePreference("deviceToken")
        if (StringUtils.isEmpty(deviceToken)) {
            // Reading the device id can throw, for example a SecurityException when
            // READ_PHONE_STATE was denied, so the failure is only logged and the token stays
            // empty.
            try {
                deviceToken = telephonyManager.deviceId
                Log.d("DEVICE_ID", deviceToken)
                setSharePreference("deviceToken", deviceToken)
            } catch (e: Exception) {
                Log.e("get device token", e.message)
            }
        }
        // Each "goods" entry has its data saved as JSON under "recommend", and each
        // "daily-interest" entry its text under "interest". Other types are ignored, and a later
        // entry of the same type overwrites an earlier one.
        api().getInit().execute {
            it.list.forEach {
                if (it.type == "goods") {
                    BaseActivity.setSharePreference(this@IntroduceActivity, "recommend", JSON.toJSONString(it.data))
                } else if (it.type == "daily-interest") {
                    BaseActivity.setSharePreference(this@IntroduceActivity, "interest", it.data!!.toString())
                }
            }
        }
    }
}
