/*
 * Edits one text property of a User (nickName, name, wx, email or alipay, chosen by the "field"
 * extra) and saves it to the server. onCreate binds the views, wires the listeners and only then
 * reads the extras, so the text watcher is already active when fillData pre-fills the box. The
 * watcher keeps the save button grey and unclickable while the text is empty or equal to the
 * stored value. On click, only the id and the edited property go into a fresh User sent through
 * HttpControl.editUser. Success closes the screen; an HTTP error or network failure shows a toast
 * and keeps it open.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import com.privezo.ticket.util.StringUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MineEditSimpleInfoActivity : BaseActivity() {

    /**
     * Taken from the "user" extra. It is the baseline that edits are compared against and the
     * source of the id sent on save.
     */
    lateinit var user: User
    /**
     * Name of the property being edited. Every branch in this class matches it against the same
     * five literal names.
     */
    var field: String? = null
    private lateinit var mine_edit_back: LinearLayout
    private lateinit var edit: TextView
    lateinit var fieldValue: EditText

    /**
     * Greys out and disables the save button when isHide is true, otherwise turns it white and
     * enables it. The text watcher passes true when the text equals the stored value.
     */
    private fun hideSaveButtonClick(isHide: Boolean?) {
        if (isHide!!) {
            edit.setTextColor(resources.getColor(R.color.text_gray))
            edit.isClickable = false
        } else {
            edit.setTextColor(resources.getColor(R.color.white))
            edit.isClickable = true
        }
    }

    /**
     * Puts the value in the box with the cursor at its end; for example, "abc" leaves the cursor
     * at index 3.
     */
    private fun initEdit(value: String) {
        fieldValue.setText(value)
        fieldValue.setSelection(value.length)
    }

    /**
     * If the extras lack the user or the field name, it shows a toast and finishes. Otherwise it
     * picks the input type for the field and pre-fills the current value when that value is not
     * null.
     */
    override fun fillData() {
        val bundle = intent.extras
        if (bundle == null || bundle.getSerializable("user") == null || bundle.getString("field") == null) {
            showToast("获取数据失败")
            finish()
        } else {
            user = bundle.getSerializable("user") as User
            field = bundle.getString("field")
            // Starts disabled. initEdit below triggers the watcher, which compares the text with
            // the same stored value and so keeps the button disabled.
            edit.isClickable = false

            if (field == "nickName") {
                fieldValue.inputType = InputType.TYPE_CLASS_TEXT
                if (user.nickName != null) {
                    initEdit(user.nickName)
                }
            } else if (field == "name") {
                fieldValue.inputType = InputType.TYPE_CLASS_TEXT
                if (user.name != null) {
                    initEdit(user.name)
                }
            } else if (field == "wx") {
                fieldValue.inputType = InputType.TYPE_CLASS_TEXT
                if (user.wx != null) {
                    initEdit(user.wx)
                }
            } else if (field == "email") {
                // A text field with the email variation. An email-specific check also runs again
                // on save.
                fieldValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                if (user.email != null) {
                    initEdit(user.email)
                }
            } else if (field == "alipay") {
                fieldValue.inputType = InputType.TYPE_CLASS_TEXT
                if (user.alipay != null) {
                    initEdit(user.alipay)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_edit_simple_info)

        setupView()
        setListener()
        fillData()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun setListener() {
        mine_edit_back.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        // Re-evaluates the save button after every edit. Empty text always disables it; otherwise
        // it is enabled only while the text differs from the stored property. For example, with
        // nickName "Tom", typing "Tomx" enables it and deleting back to "Tom" disables it again.
        // Any other field name changes the button only when the text becomes empty.
        fieldValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (StringUtils.isEmpty(s.toString())) {
                    edit.setTextColor(resources.getColor(R.color.text_gray))
                    edit.isClickable = false
                } else {
                    if (field == "nickName") {
                        hideSaveButtonClick(s.toString() == user.nickName)
                    } else if (field == "name") {
                        hideSaveButtonClick(s.toString() == user.name)
                    } else if (field == "wx") {
                        hideSaveButtonClick(s.toString() == user.wx)
                    } else if (field == "email") {
                        hideSaveButtonClick(s.toString() == user.email)
                    } else if (field == "alipay") {
                        hideSaveButtonClick(s.toString() == user.alipay)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        edit.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Only the id and the one edited property are filled in, so the request carries
                // just this change.
                val userPost = User()
                userPost.id = user.id
                val value = fieldValue.text.toString()

                if (field == "nickName") {
                    userPost.nickName = value
                } else if (field == "name") {
                    userPost.name = value
                } else if (field == "wx") {
                    userPost.wx = value
                } else if (field == "email") {//验证电子邮箱地址
                    // An invalid address returns here after a toast, before any request is built
                    // or sent.
                    if (StringUtils.isEmailAddress(value)) {
                        userPost.email = value
                    } else {
                        showToast("请输入正确的email地址")
                        return
                    }
                } else if (field == "alipay") {
                    userPost.alipay = value
                }

                // The reply arrives asynchronously. Only a response that isHttpFailed does not
                // flag closes the screen; any failure leaves the typed text in place for another
                // try.
                HttpControl.getInstance(this@MineEditSimpleInfoActivity)
                        .editUser(userPost)
                        .enqueue(object : Callback<BaseResult> {
                            override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
                                if (isHttpFailed(response)) {
                                    showToast("修改失败")
                                } else {
                                    showToast("修改成功")
                                    finish()
                                }
                            }


                            override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                                Log.e("onFailure", t.message, t)
                                showToast("修改失败")
                            }

                        })
            }

        })

    }

    /**
     * Must run before setListener and fillData, which both touch these lateinit views.
     */
    override fun setupView() {
        mine_edit_back = findViewById(R.id.mine_edit_back) as LinearLayout
        edit = findViewById(R.id.edit) as TextView
        fieldValue = findViewById(R.id.fieldValue) as EditText
    }
}
