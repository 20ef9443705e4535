/*
 * Hosts a five-tab home screen and marks the "my" tab when the server reports a notification newer
 * than the one last seen. onStart builds the tab host once, registering each tab's indicator view
 * and fragment class, and fills the static index whenever the user switches tabs. onResume then
 * reopens the tab held in that index, so the selection carries over to later instances of this
 * activity. When the user is logged in, each onStart compares the server's latest notification id
 * with the one stored in shared preferences to show or hide the badge.
 */
package com.privezo.ticket.activity

import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentTabHost
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.BaseActivityManager
import com.privezo.ticket.util.Once
import com.privezo.ticket.util.UIUtils
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

class HomeActivity : FragmentActivity() {

    /**
     * Looked up on every access, so it only works after setContentView in onCreate has inflated
     * the layout.
     */
    private val tabhost get() = findViewById<FragmentTabHost>(R.id.tabhost)
    /**
     * Reads through tab_my_item, which is assigned in onStart, so any access before the first
     * onStart fails on the uninitialized lateinit.
     */
    private val notify_new get() = tab_my_item.findViewById<View>(R.id.notify_new)

    lateinit var tab_home_item: View
    lateinit var tab_my_item: View
    lateinit var tab_seckill_item: View
    lateinit var tab_discover_item: View
    lateinit var tab_wallet_item: View

    /**
     * Guards the tab setup in onStart so that tabs are added only on the first start, not again
     * after each stop and restart.
     */
    private val once = Once()

    /**
     * Time of the last back press that showed the exit hint; zero means there has been no such
     * press yet.
     */
    private var lastTimeMillis: Long = 0

    companion object {
        /**
         * Shared across instances and kept up to date by the tab listener, so a newly created
         * HomeActivity reopens the last tab the user chose.
         */
        var index: Int = 0
        fun quitApplication() {
            // Finishes every activity registered with the manager, which is how this screen exits
            // the app.
            BaseActivityManager.instance.popAllActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home)
        // Registers with the manager so that quitApplication can also close this activity.
        BaseActivityManager.instance.pushActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseActivityManager.instance.popActivity(this)
    }

    override fun onBackPressed() {
        var now = System.currentTimeMillis()
        if (lastTimeMillis != 0L) {
            // A second press within 3000 ms exits. For example, presses at 10000 and 12500 ms
            // quit, but a press at 14000 ms is too late, so it restarts the window and shows the
            // hint again.
            if (now - lastTimeMillis < 3000) {
                quitApplication()
            } else {
                lastTimeMillis = now
                UIUtils.showToast(this, R.string.repeat_click_exit)
            }
        } else {
            lastTimeMillis = now
            UIUtils.showToast(this, R.string.repeat_click_exit)
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        // Runs after onStart, so the tab host has already been set up before the index is applied.
        showFragment(index)
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onStart() {
        super.onStart()
        once.run({
            tabhost.setup(this, supportFragmentManager, R.id.realtabcontent)
            tab_home_item = LayoutInflater.from(this).inflate(R.layout.tab_home_item, null)
            tab_my_item = LayoutInflater.from(this).inflate(R.layout.tab_my_item, null)
            tab_seckill_item = LayoutInflater.from(this).inflate(R.layout.tab_seckill_item, null)
            tab_discover_item = LayoutInflater.from(this).inflate(R.layout.tab_discover_item, null)
            tab_wallet_item = LayoutInflater.from(this).inflate(R.layout.tab_rebate_item, null)
            tabhost.addTab(tabhost.newTabSpec("home").setIndicator(tab_home_item), IndexFragment::class.java, null)
            tabhost.addTab(tabhost.newTabSpec("seckill").setIndicator(tab_seckill_item), SeckillFragment::class.java, null)
            tabhost.addTab(tabhost.newTabSpec("discover").setIndicator(tab_discover_item), DiscoverFragment::class.java, null)
            tabhost.addTab(tabhost.newTabSpec("wallet").setIndicator(tab_wallet_item), WalletFragment::class.java, null)
            tabhost.addTab(tabhost.newTabSpec("my").setIndicator(tab_my_item), MineFragment::class.java, null)
            tabhost.setBackgroundResource(R.color.white)
            //标签切换监听
            tabhost.setOnTabChangedListener{ s ->
                when(s) {
                    "home" -> index = 0
                    "seckill" -> index = 1
                    "discover" -> index = 2
                    "wallet" -> index = 3
                    "my" -> {
                        index = 4
                        // Opening the "my" tab clears the new-notification badge.
                        notify_new.visibility = View.INVISIBLE
                    }
                }
            }
        })
        // The check reruns on every start, so returning to this screen refreshes the badge.
        if (BaseActivity.isLoggedIn(this)) {
            hasNewNotify()
        }
    }

    private fun hasNewNotify() {
        api(this)
                .lastNotifyId
                .execute({
                    val lastNotifyId = it.value
                    if (lastNotifyId == null) {
                        return@execute
                    }
                    // The stored id is the last one this screen saw, kept under
                    // "lastNotifyForHome".
                    val lastNotify = BaseActivity.getSharePreference(this, "lastNotifyForHome")
                    if (lastNotify == null || lastNotify.isBlank()) {
                        // On the first check no badge is shown; the current id only becomes the
                        // baseline.
                        BaseActivity.setSharePreference(this, "lastNotifyForHome", lastNotifyId.toString())
                        return@execute
                    }
                    if (lastNotify != lastNotifyId.toString()) {
                        notify_new.visibility = View.VISIBLE
                    } else {
                        notify_new.visibility = View.INVISIBLE
                    }
                    // Stores the latest id, so the badge appears once per new id and is cleared
                    // again on the next check unless a further id arrives.
                    BaseActivity.setSharePreference(this, "lastNotifyForHome", lastNotifyId.toString())
                })
    }

    //显示对应的tab
    fun showFragment(index: Int) {
        tabhost.currentTab = index
    }
}
