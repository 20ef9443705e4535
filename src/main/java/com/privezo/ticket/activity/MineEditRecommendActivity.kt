/*
 * Lets the user bind a recommend code or skip that step, then opens MineRecomActivity with the
 * same User. onCreate inflates the layout, and then setupView caches the views. setListener wires
 * the buttons, and fillData reads the User from the launching Intent's "user" extra. Both action
 * buttons read that field, so they depend on fillData having succeeded. Each sends an asynchronous
 * Retrofit request through HttpControl and, from its callback, navigates on and finishes this
 * screen.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import com.privezo.ticket.util.StringUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MineEditRecommendActivity : BaseActivity() {

    private var mine_edit_back: LinearLayout? = null
    private var recommend_code: EditText? = null
    private var bound: Button? = null
    private var next: Button? = null

    /**
     * Holds the User received through the Intent; it is null until fillData runs and is forwarded
     * unchanged to MineRecomActivity by both action buttons.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_edit_recommend)
        setupView()
        setListener()
        // fillData runs after the listeners are set, which is harmless because they read user only
        // on a later click; if the extra is missing, fillData finishes the activity instead.
        fillData()
    }

    public override fun onResume() {
        super.onResume()
        // The paired onResume and onPause calls let Umeng analytics record this page's session.
        MobclickAgent.onResume(this)
    }

    public override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun setupView() {
        mine_edit_back = findViewById(R.id.mine_edit_back) as LinearLayout
        recommend_code = findViewById(R.id.recommend_code) as EditText
        bound = findViewById(R.id.bound) as Button
        next = findViewById(R.id.next) as Button
    }

    override fun setListener() {
        mine_edit_back!!.setOnClickListener { view -> finish() }
        bound!!.setOnClickListener {
            val recommendCode = recommend_code!!.text.toString()
            // Blank input is rejected locally, so no request is sent for an empty code.
            if (StringUtils.isEmpty(recommendCode)) {
                showToast("邀请码不能为空")
            } else {
                HttpControl.getInstance(this@MineEditRecommendActivity)
                        .boundRecommend(recommendCode)
                        .enqueue(object : Callback<BaseResult> {
                            override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
                                // A response rejected by isHttpFailed stops here with a generic
                                // error toast before the body is read.
                                if (BaseActivity.isHttpFailed(response)) {
                                    showToast("访问数据出错")
                                    return
                                }
                                // isSuccess separates a bound code from a server-side rejection,
                                // whose message is shown as it is.
                                if (response.body()!!.isSuccess) {
                                    showToast("绑定成功")
                                    val intent = Intent(this@MineEditRecommendActivity, MineRecomActivity::class.java)
                                    intent.putExtra("user", user)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    val msg = response.body()!!.message
                                    showToast(msg)
                                }
                            }

                            override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                                Log.e("onFailure", t.message, t)
                                showToast("访问数据出错")
                            }
                        })
            }
        }
        next!!.setOnClickListener {
            // A fresh User carrying only the id and a pid of 0 is sent to editUser; this local
            // name shadows the field, which is why the field is reached through
            // this@MineEditRecommendActivity.
            val user = User()
            user.id = this@MineEditRecommendActivity.user!!.id
            user.pid = 0L
            HttpControl.getInstance(this@MineEditRecommendActivity)
                    .editUser(user)
                    .enqueue(object : Callback<BaseResult> {
                        override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
                            if (BaseActivity.isHttpFailed(response)) {
                                showToast("访问数据出错")
                                return
                            }
                            // Unlike the bind path, this callback does not read the body's
                            // isSuccess; passing isHttpFailed is enough to move on.
                            val intent = Intent(this@MineEditRecommendActivity, MineRecomActivity::class.java)
                            intent.putExtra("user", this@MineEditRecommendActivity.user)
                            startActivity(intent)
                            finish()
                        }

                        override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                            Log.e("onFailure", t.message, t)
                            showToast("访问数据出错")
                        }
                    })
        }
    }

    override fun fillData() {
        val bundle = intent.extras
        // A missing extras bundle and a missing user extra both end the screen, because both
        // action buttons need the user's id.
        if (bundle == null || bundle.getSerializable("user") == null) {
            showToast("获取数据失败")
            finish()
            return
        }
        user = bundle.getSerializable("user") as User
    }
}
