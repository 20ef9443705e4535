/*
 * Shows the signed-in user's profile fields and opens a separate editor screen for each one.
 * onCreate binds the views in setupView, attaches click handlers in setListener, then calls
 * fillData, which fetches the user through HttpControl and writes each non-empty field into its
 * TextView. The fetched user is kept in the user field and handed to every editor screen as the
 * "user" extra. fillData runs again on every onResume, so values changed in an editor show up once
 * this screen comes back to the front.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.model.GeneralResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import com.privezo.ticket.util.StringUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MineEditActivity : BaseActivity() {
    private var mine_edit_back: LinearLayout? = null
    private var mine_nickname_layout: RelativeLayout? = null
    private var mine_sex_layout: RelativeLayout? = null
    private var mine_tel_layout: RelativeLayout? = null
    private var mine_name_layout: RelativeLayout? = null
    private var mine_address_layout: RelativeLayout? = null
    private var mine_wx_layout: RelativeLayout? = null
    private var mine_email_layout: RelativeLayout? = null
    private var mine_alipay_layout: RelativeLayout? = null
    private var mine_nickname: TextView? = null
    private var mine_sex: TextView? = null
    private var mine_tel: TextView? = null
    private var mine_name: TextView? = null
    private var mine_wx: TextView? = null
    private var mine_email: TextView? = null
    private var mine_alipay: TextView? = null
    /**
     * Last user returned by the server. It stays null until the first successful response, and
     * each later response replaces it.
     */
    private var user: User? = null
    /**
     * Sends the request asynchronously, and results arrive through the callback below. That
     * callback writes to the views bound in setupView, so setupView must run before this method.
     */
    override fun fillData() {
        HttpControl.getInstance(this).user
                .enqueue(object : Callback<GeneralResult<User?>?> {
                    // A network or parse failure produces only a log entry and a short toast. The
                    // views and the user field keep their previous contents.
                    override fun onFailure(
                            call: Call<GeneralResult<User?>?>,
                            t: Throwable
                    ) {
                        Log.e("onFailure", t.message, t)
                        Toast.makeText(this@MineEditActivity, "访问数据出错", Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<GeneralResult<User?>?>, response: Response<GeneralResult<User?>?>) {

                        // A failed HTTP result opens the login screen and reads nothing more from
                        // the response.
                        if (BaseActivity.isHttpFailed(response)) {
                            // 重新登录
                            val intent = Intent(this@MineEditActivity, LoginActivity::class.java)
                            this@MineEditActivity.startActivity(intent)
                            return
                        }

                        // Assumes a successful response always has a body with a non-null value;
                        // otherwise the double-bang operators throw here or on the next line.
                        user = response.body()!!.value
                        // Each view is updated only when its field is non-empty. An empty field
                        // leaves in place the text from the layout or from an earlier fetch.
                        if (StringUtils.isNotEmpty(user!!.nickName)) {
                            mine_nickname!!.text = user!!.nickName
                        }
                        // A sex of 1 shows the first label; any other non-null number, for example
                        // 0 or 2, shows the second. A null sex leaves the view unchanged.
                        if (user!!.sex != null) {
                            mine_sex!!.text = if (user!!.sex == 1) "男" else "女"
                        }
                        if (StringUtils.isNotEmpty(user!!.tel)) {
                            mine_tel!!.text = user!!.tel
                        }
                        if (StringUtils.isNotEmpty(user!!.name)) {
                            mine_name!!.text = user!!.name
                        }
                        if (StringUtils.isNotEmpty(user!!.wx)) {
                            mine_wx!!.text = user!!.wx
                        }
                        if (StringUtils.isNotEmpty(user!!.email)) {
                            mine_email!!.text = user!!.email
                        }
                        if (StringUtils.isNotEmpty(user!!.alipay)) {
                            mine_alipay!!.text = user!!.alipay
                        }
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_edit)
        setupView()
        setListener()
        // Because onResume always follows onCreate, a fresh start sends this request twice: once
        // here and once from onResume.
        fillData()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with MobclickAgent.onResume below so the analytics library can track time spent on
        // this screen.
        MobclickAgent.onPause(this)
    }

    public override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        fillData()
    }

    /**
     * Every row passes the current user to its editor, and that extra is null if the row is tapped
     * before the first response arrives. The four free-text fields share one editor screen and
     * tell it which property to edit through the "field" extra.
     */
    override fun setListener() {
        mine_edit_back!!.setOnClickListener { finish() }
        mine_nickname_layout!!.setOnClickListener {
            val intent = Intent(this@MineEditActivity, MineEditSimpleInfoActivity::class.java)
            intent.putExtra("user", user)
            // The "field" value names the User property to edit; "nickName" here matches
            // user.nickName, which fillData reads.
            intent.putExtra("field", "nickName")
            startActivity(intent)
        }
        // Sex, phone and address each get a dedicated editor, and none of them is sent a "field"
        // extra.
        mine_sex_layout!!.setOnClickListener {
            val intent = Intent(this@MineEditActivity, MineEditSexActivity::class.java)
            intent.putExtra("user", user)
            startActivity(intent)
        }
        mine_tel_layout!!.setOnClickListener {
            val intent = Intent(this@MineEditActivity, MineEditTelActivity::class.java)
            intent.putExtra("user", user)
            startActivity(intent)
        }
        mine_name_layout!!.setOnClickListener {
            val intent = Intent(this@MineEditActivity, MineEditSimpleInfoActivity::class.java)
            intent.putExtra("user", user)
            intent.putExtra("field", "name")
            startActivity(intent)
        }
        // The address row has no matching TextView in this class, so fillData never shows an
        // address value.
        mine_address_layout!!.setOnClickListener {
            val intent = Intent(this@MineEditActivity, MineEditAddressActivity::class.java)
            intent.putExtra("user", user)
            startActivity(intent)
        }
        mine_wx_layout!!.setOnClickListener {
            val intent = Intent(this@MineEditActivity, MineEditSimpleInfoActivity::class.java)
            intent.putExtra("user", user)
            intent.putExtra("field", "wx")
            startActivity(intent)
        }
        mine_email_layout!!.setOnClickListener {
            val intent = Intent(this@MineEditActivity, MineEditSimpleInfoActivity::class.java)
            intent.putExtra("user", user)
            intent.putExtra("field", "email")
            startActivity(intent)
        }
        mine_alipay_layout!!.setOnClickListener {
            val intent = Intent(this@MineEditActivity, MineEditSimpleInfoActivity::class.java)
            intent.putExtra("user", user)
            intent.putExtra("field", "alipay")
            startActivity(intent)
        }
    }

    /**
     * Each cast throws if its layout id points to a view of another type. Every lookup must finish
     * before setListener and fillData dereference these fields.
     */
    override fun setupView() {
        mine_edit_back = findViewById<View>(R.id.mine_edit_back) as LinearLayout
        mine_nickname_layout = findViewById<View>(R.id.mine_nickname_layout) as RelativeLayout
        mine_sex_layout = findViewById<View>(R.id.mine_sex_layout) as RelativeLayout
        mine_tel_layout = findViewById<View>(R.id.mine_tel_layout) as RelativeLayout
        mine_name_layout = findViewById<View>(R.id.mine_name_layout) as RelativeLayout
        mine_address_layout = findViewById<View>(R.id.mine_address_layout) as RelativeLayout
        mine_wx_layout = findViewById<View>(R.id.mine_wx_layout) as RelativeLayout
        mine_email_layout = findViewById<View>(R.id.mine_email_layout) as RelativeLayout
        mine_alipay_layout = findViewById<View>(R.id.mine_alipay_layout) as RelativeLayout
        mine_nickname = findViewById<View>(R.id.mine_nickname) as TextView
        mine_sex = findViewById<View>(R.id.mine_sex) as TextView
        mine_tel = findViewById<View>(com.privezo.ticket.R.id.mine_tel) as TextView
        mine_name = findViewById<View>(R.id.mine_name) as TextView
        mine_wx = findViewById<View>(R.id.mine_wx) as TextView
        mine_email = findViewById<View>(R.id.mine_email) as TextView
        mine_alipay = findViewById<View>(R.id.mine_alipay) as TextView
    }
}
