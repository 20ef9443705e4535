/*
 * Drives a resend countdown on a button. While ticking, the button is disabled, turned gray and
 * shows the whole seconds remaining; on finish it is re-enabled, turned red and given a retry
 * label.
 */
package com.privezo.ticket.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.widget.Button;

import com.privezo.ticket.R;

public class TimeCountUtil extends CountDownTimer {
   private Activity activity;
   private Button btn;

   public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button btn) {
      super(millisInFuture, countDownInterval);
      this.activity = activity;
      this.btn = btn;
   }

   @Override
   public void onFinish() {
      this.btn.setClickable(true);
      this.btn.setEnabled(true);
      this.btn.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.tv_bg_red));
      this.btn.setText("重新获取");
      this.btn.setTextColor(Color.WHITE);
   }

   @Override
   public void onTick(long millisUntilFinished) {
      this.btn.setClickable(false);
      this.btn.setEnabled(false);
      // Integer division truncates the remaining time, so 59999 ms left shows as 59.
      this.btn.setText(millisUntilFinished / 1000L + "秒后重发");
      this.btn.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.tv_bg_gray));
      // Wraps the text just set in a SpannableString and sets it again, without changing the
      // visible text.
      SpannableString text = new SpannableString(this.btn.getText().toString());
      this.btn.setText(text);
   }
}
