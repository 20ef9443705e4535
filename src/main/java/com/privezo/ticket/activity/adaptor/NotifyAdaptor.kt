package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.content.Intent
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.privezo.ticket.R
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.activity.NotifyDetailActivity
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Notification
import com.privezo.ticket.model.User
import com.privezo.ticket.util.StringUtils

import java.io.Serializable
import java.text.SimpleDateFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Binds notifications to rows and marks unread ones using the comma-separated ids in
 * user.unreadNotify.
 */
class NotifyAdaptor(private val user: User, notifications: List<Notification>, context: Context) : MyAdaptor<Notification>() {

    private var newNotify: String? = null

    init {
        this.datas = notifications
        this.context = context
    }

    /**
     * Ids are matched whole, so id 1 does not match "12,3". A null unreadNotify means nothing is
     * unread. A null id throws.
     */
    private fun isNewNotify(id: Long?): Boolean {
        //unreadNotify为逗号分隔的未读消息id，按完整id匹配
        return user.unreadNotify?.split(",")?.contains(id!!.toString()) ?: false
    }

    private fun removeNewNotify(id: Long?) {
        //并将未读消息的id从user对象中移除
        val unreadNotify = user.unreadNotify
        if (unreadNotify != null) {
            // Trailing empty entries are dropped, so "5,9," yields ["5","9"].
            val notifys: List<String> = unreadNotify.split(",".toRegex()).dropLastWhile { it.isEmpty() }

            //将已读的消息从集合移除
            var updateNotifys: MutableList<String> = ArrayList(notifys)
            // Iterating the original list while removing from the copy avoids concurrent
            // modification, and every duplicate of the id is removed.
            for (notify_id in notifys) {
                if (notify_id == id!!.toString()) {
                    updateNotifys.remove(notify_id)
                }
            }
            // Example: ["5","9"] builds ",5,9", and stripping the leading comma gives "5,9". An
            // empty list leaves "".
            var updateUnreadNotify = ""
            for (updateNotify in updateNotifys) {
                updateUnreadNotify += ",$updateNotify"
            }
            if (StringUtils.isNotEmpty(updateUnreadNotify)) {
                updateUnreadNotify = updateUnreadNotify.substring(1)//去掉开头的逗号
            }
            //并刷新到服务器
            val userCopy = User()
            userCopy.id = user.id
            userCopy.unreadNotify = updateUnreadNotify
            // The local user is updated before the request completes. Failures are only logged, so
            // local and server lists can differ.
            user.unreadNotify = updateUnreadNotify

            //更新数据库中的用户信息
            HttpControl.getInstance(context).editUser(userCopy)
                    .enqueue(object : Callback<BaseResult> {
                        override fun onResponse(c: Call<BaseResult>, response: Response<BaseResult>) {
                            if (BaseActivity.isHttpFailed(response)) {
                                Log.e("修改用户信息失败，notifyAdaptor", "")
                            }
                        }

                        override fun onFailure(c: Call<BaseResult>, t: Throwable) {
                            Log.e("onFailure", t.message, t)
                            Log.e("修改用户信息失败，notifyAdaptor", "")
                        }
                    })
        }
    }

    inner class ViewHolder {
        var notify_mark: ImageView? = null
        var notify_new: ImageView? = null
        var notify_title: TextView? = null
        var notify_time: TextView? = null
        var notify_content: TextView? = null
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        //布局显示优化
        //1,当一个Item被初次加载，没有convertView的时候，使用findViewById来查找每个子View，并将结果存入ViewHolder，然后通过setTag将ViewHolder缓存到convertView中。
        var holder: ViewHolder
        var convertView: View
        if (null == view) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notify_item, parent, false)!!
            holder = ViewHolder()
            //关联控件与布局文件
            holder.notify_mark = convertView.findViewById(R.id.notify_mark) as ImageView
            holder.notify_new = convertView.findViewById(com.privezo.ticket.R.id.notify_new) as ImageView
            holder.notify_title = convertView.findViewById(R.id.notify_title) as TextView
            holder.notify_time = convertView.findViewById(R.id.notify_time) as TextView
            holder.notify_content = convertView.findViewById(R.id.notify_content) as TextView
            convertView.tag = holder
        } else {
            //2,当缓存的ItemView再次出现的时候，直接通过getTag将ViewHolder取出，并通过它的成员变量的引用进行对控件的操作。
            convertView = view
            // The tag is set only when inflating, so recycled views must come from this adaptor.
            holder = convertView.tag as ViewHolder
        }
        val notification = datas[i]
        //初始化数据
        if (notification.type == 1) {
            holder.notify_mark!!.setImageResource(R.drawable.notify_seckill)
        } else {
            holder.notify_mark!!.setImageResource(R.drawable.notify_system)
        }
        //判断是否是新消息
        if (isNewNotify(notification.id)) {
            holder.notify_new!!.visibility = View.VISIBLE
            holder.notify_title!!.setTextColor(context.resources.getColor(R.color.text_black))
        } else {
            holder.notify_new!!.visibility = View.GONE
            holder.notify_title!!.setTextColor(context.resources.getColor(R.color.text_gray))
        }
        holder.notify_title!!.text = notification.title
        //通知时间显示
        val sdf = SimpleDateFormat("MM-dd HH:mm")
        holder.notify_time!!.text = sdf.format(notification.notifyTime)
        //消息内容格式化
        var content = notification.content
        // Content with an image is replaced by placeholder text, so the list preview never renders
        // images.
        if (content.contains("<img")) {
            content = "图片内容，请查看详情"
        }
        holder.notify_content!!.text = Html.fromHtml(content)
        // The listener is set on every bind, so a recycled row opens its current notification.
        convertView.setOnClickListener {
            val intent = Intent(context, NotifyDetailActivity::class.java)
            //序列化进行传递
            intent.putExtra("notify", notification as Serializable)
            context.startActivity(intent)
            //并将未读消息的id从user对象中移除
            removeNewNotify(notification.id)
        }

        return convertView
    }
}
