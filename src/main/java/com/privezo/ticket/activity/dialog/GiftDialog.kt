/*
 * Shows a gift screen whose single button leads to HomeActivity. onCreate inflates the layout,
 * calls initView to bind both views, then calls setListener; that order is required because the
 * listener setup and the deposit text use the fields with !!, and the fields stay null until
 * initView runs.
 */
package com.privezo.ticket.activity.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.activity.HomeActivity

/**
 * 新人赠送
 */
class GiftDialog() : Activity() {

    private var register: Button? = null
    private var deposit: TextView? = null


    private fun initView() {
        deposit = findViewById(R.id.deposit) as TextView
        register = findViewById(R.id.register) as Button
    }

    private fun setListener() {
        register!!.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            // The static index is set before startActivity, so it is already in place when
            // HomeActivity is launched.
            HomeActivity.index = 3
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gift_dialog)
        initView()
        setListener()
        // The deposit amount shown is a fixed string, not a value read from the Intent.
        deposit!!.text = "200.00"
    }

}
