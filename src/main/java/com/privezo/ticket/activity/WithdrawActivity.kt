/*
 * Shows a withdrawal form for the signed-in user. onCreate binds the views, attaches listeners,
 * then requests the current user so the account, name and balance fields can be prefilled. The
 * submit button checks the three inputs and that the amount is at least 1, then builds a Withdraw
 * and sends it; success closes the screen. Both requests run asynchronously through HttpControl.
 * The amount field carries an InputFilter that limits digits after the decimal point to
 * DECIMAL_DIGITS.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.privezo.ticket.R
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.base.model.GeneralResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.User
import com.privezo.ticket.model.Withdraw
import com.privezo.ticket.util.StringUtils

import java.math.BigDecimal

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WithdrawActivity : BaseActivity() {

    private lateinit var mine_edit_back: LinearLayout
    private lateinit var alipay: EditText
    private lateinit var name: EditText
    private lateinit var balance: TextView
    private lateinit var withdraw_amount: EditText
    private lateinit var withdraw: Button
    /**
     * Stays null until the user request in fillData returns a usable response.
     */
    private var user: User? = null

    /**
     * The order matters: setupView assigns the lateinit views that setListener and fillData read,
     * so calling either first would throw UninitializedPropertyAccessException.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.mine_withdraw)
        setupView()
        setListener()
        fillData()
    }

    override fun fillData() {
        // Retrofit's enqueue runs the request off the main thread and delivers these callbacks on
        // the Android main thread, so the views can be updated directly.
        HttpControl.getInstance(this).user
                .enqueue(object : Callback<GeneralResult<User>> {
                    override fun onFailure(call: Call<GeneralResult<User>>, t: Throwable) {
                        Log.e("onFailure", t.message, t)
                        Toast.makeText(this@WithdrawActivity, "访问数据出错", Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<GeneralResult<User>>, response: Response<GeneralResult<User>>) {
                        // This opens the login screen when isHttpFailed is true, and the body is
                        // not read.
                        if (isHttpFailed(response)) {
                            val intent = Intent(this@WithdrawActivity, LoginActivity::class.java)
                            startActivity(intent)
                            return
                        }
                        // Empty alipay or name values leave whatever the field already holds
                        // rather than clearing it.
                        user = response.body()!!.value
                        user!!.let {
                            if (StringUtils.isNotEmpty(it.alipay)) {
                                alipay.setText(it.alipay)
                            }
                            if (StringUtils.isNotEmpty(it.name)) {
                                name.setText(it.name)
                            }
                            // A null balance is shown as 0, so the label never prints the word
                            // null.
                            balance.text = "可提现金额 ${if (user!!.balance == null) "0" else user!!.balance.toString()}元"
                        }
                    }
                })
    }

    override fun setListener() {
        mine_edit_back.setOnClickListener(View.OnClickListener { finish() })
        withdraw.setOnClickListener(View.OnClickListener {

            // A new Withdraw is built on every click, so no earlier attempt's values carry over.
            var withDraw = Withdraw();
            if (StringUtils.isEmpty(alipay.text.toString())) {
                showToast("支付宝账号不能为空");
            } else if (StringUtils.isEmpty(name.text.toString())) {
                showToast("姓名不能为空");
            } else if (StringUtils.isEmpty(withdraw_amount.text.toString())) {
                showToast("提现金额不能为空");
            } else {

                var amount = withdraw_amount.text.toString().toDouble();
                // For example, "0.5" parses to 0.5 and is rejected, while "1" or "1.5" passes.
                if(amount<1){
                    showToast("提现金额不能小于1元");
                }else{
                    withDraw.alipay=alipay.text.toString()
                    withDraw.name=name.text.toString()
                    // BigDecimal.valueOf goes through the double's string form, so 1.5 becomes
                    // exactly 1.5 rather than the binary expansion.
                    withDraw.amount=BigDecimal.valueOf(amount)
                    HttpControl.getInstance(this).withdraw(withDraw)
                            .enqueue(object : Callback<BaseResult> {
                                override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                                    Log.e("onFailure", t.message, t)
                                    showToast("访问数据出错")
                                }

                                override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
                                    // On the success branch the screen finishes, which drops back
                                    // to whatever launched it.
                                    if (isHttpFailed(response)) {
                                        var message = response.body()!!.message;
                                        showToast(message)
                                    } else {
                                        showToast("提现申请提交成功")
                                        finish()
                                    }
                                }
                            })
                }

            }

        })
    }

    override fun setupView() {
        mine_edit_back = findViewById(R.id.mine_edit_back) as LinearLayout
        alipay = findViewById(R.id.alipay) as EditText
        name = findViewById(R.id.name) as EditText
        balance = findViewById(R.id.balance) as TextView
        withdraw_amount = findViewById(R.id.withdraw_amount) as EditText
        // Assigning filters replaces any filters declared in the layout with this one.
        withdraw_amount.filters= arrayOf(lengthFilter)
        withdraw = findViewById(com.privezo.ticket.R.id.withdraw) as Button
    }

    companion object {

        /**
         * One digit is allowed after the decimal point.
         */
        private var DECIMAL_DIGITS = 1
    }

    // Turns a leading "." into "0." and blocks input once DECIMAL_DIGITS digits follow the point
    private val lengthFilter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            Log.i("", "source=" + source + ",start=" + start + ",end=" + end + ",dest=" + dest + ",dstart=" + dstart + ",dend=" + dend)
            // A returned value replaces the typed text, so typing "." into an empty field inserts
            // "0." instead.
            if (dest.isEmpty() && source == ".") {
                return@InputFilter "0."
            }
            val dotValue = dest.toString()
            // The check looks at the existing text, not the cursor. With dest "12.5", the split
            // gives ["12","5"]; one decimal digit equals DECIMAL_DIGITS, so "" rejects the new
            // character. With dest "12.", the trailing empty piece is dropped, leaving ["12"], and
            // null accepts the input unchanged.
            val splitArray = dotValue.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (splitArray.size > 1) {
                val decimals = splitArray[1]
                if (decimals.length == DECIMAL_DIGITS) {
                    ""
                } else null
            } else null

        }
}
