/*
 * Shows the logged-in user's wallet summary and opens the screens behind its withdraw, deposit,
 * earnings and balance controls. Each onStart calls initData, which sends a logged-out user to
 * login and otherwise requests the summary and the user record side by side. The summary reply
 * fills the text views and then calls dealGuide, while the user reply is kept for the withdraw
 * button.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.privezo.ticket.R
import com.privezo.ticket.activity.dialog.GuideDialog
import com.privezo.ticket.base.BaseFragment
import com.privezo.ticket.model.User
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.mult
import com.privezo.ticket.util.roundDown
import com.privezo.ticket.util.StringUtils

import org.jetbrains.anko.startActivity

class WalletFragment : BaseFragment() {
  /**
   * Always true, so only the stored preference decides whether the guide shows.
   */
  private val haveGuide = true
  private var user: User? = null
  private var dataLoaded: Boolean = false

  override fun layoutId(): Int = R.layout.wallet_fragment

  private fun setListener() {
    requireView().findViewById<ImageView>(R.id.withdraw).setOnClickListener {
      // Withdrawal needs a phone number, so users without one are sent to enter it first; user
      // stays null until getUser answers, and a tap before that does nothing.
      if (user == null) return@setOnClickListener
      if (StringUtils.isEmpty(user!!.tel)) {
        startActivity(
          Intent(activity, MineEditTelActivity::class.java).putExtra(
            "user",
            user
          )
        )
      } else {
        val intent = Intent(activity, WithdrawActivity::class.java)

        this@WalletFragment.startActivity(intent)
      }
    }

    // Both deposit rows open the deposit log, and the earnings and balance rows both open the
    // account log.
    requireView().findViewById<RelativeLayout>(R.id.deposit_total_flag).setOnClickListener {
      startActivity(Intent(activity, DepositLogActivity::class.java))
    }

    requireView().findViewById<RelativeLayout>(R.id.deposit_count_flag).setOnClickListener {
      startActivity(Intent(activity, DepositLogActivity::class.java))
    }

    requireView().findViewById<RelativeLayout>(R.id.deposit_earnings_flag).setOnClickListener {
      startActivity(Intent(activity, MineAccountLogActivity::class.java))
    }

    requireView().findViewById<RelativeLayout>(R.id.account_balance_flag).setOnClickListener {
      startActivity(Intent(activity, MineAccountLogActivity::class.java))
    }
  }

  override fun init() {

  }

  private fun initData() {
    if (!BaseActivity.isLoggedIn(activity!!)) {
      activity!!.startActivity<LoginActivity>()
    } else {
      // A null reply, or one arriving after the activity has gone, leaves the screen untouched.
      api(activity).summary().execute({
        if (it != null) {
          if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) return@execute

          // Earnings figures are cut to 3 places and balance and deposit to 2; the interest rate
          // goes through mult with 100 before being cut to 2.
          requireView().findViewById<TextView>(R.id.deposit_earnings)?.setText(
            roundDown(
              it.totalInterest,
              3
            )
          )
          requireView().findViewById<TextView>(R.id.account_balance)?.setText(
            roundDown(
              it.balance,
              2
            )
          )
          requireView().findViewById<TextView>(R.id.earningsRatio)?.setText(
            roundDown(
              mult(it.interestRate, 100),
              2
            )
          )
          requireView().findViewById<TextView>(R.id.earningsToday)?.setText(
            roundDown(
              it.interestTody,
              3
            )
          )
          requireView().findViewById<TextView>(R.id.deposit_total)?.setText(
            roundDown(
              it.deposit,
              2
            )
          )
          // A missing deposit count is shown as 0.00.
          requireView().findViewById<TextView>(R.id.deposit_count)?.setText(
            (it.depositCount?.toString()
              ?: "0.00")
          )

          dataLoaded = true
          dealGuide()
        }
      })
      // This runs alongside the summary request, so either reply may arrive first.
      getUser()
    }
  }

  private fun getUser() {
    api(activity).user.execute({
      user = it.value
    })
  }

  private fun dealGuide() {
    if (activity == null || activity!!.isDestroyed || activity!!.isFinishing) return

    // The guide opens only while the stored value is the string true; writing false afterwards
    // keeps it from opening on later starts.
    val hasShow = BaseActivity.getSharePreference(activity!!, "guide")
    if ("true" == hasShow && haveGuide) {
      startActivity(Intent(activity, GuideDialog::class.java))
      BaseActivity.setSharePreference(activity!!, "guide", "false")
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
  }

  override fun onStart() {
    super.onStart()
    once.run {
      setListener()
    }

    // Called outside the block, so the figures are requested again every time the fragment starts.
    initData()
  }

  override fun onResume() {
    super.onResume()
  }

}
