/*
 * Countdown for a code-resend button. While it runs, each tick disables the button and shows the
 * remaining whole seconds with the leading characters in red. On finish it restores the text,
 * background and clickability. The caller starts it with CountDownTimer.start().
 */
package com.zenlavex.anxinyongdian.mvp.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.zenlavex.anxinyongdian.R;

/**
 * 获取验证码	倒计时
 */
public class TimeCountUtil extends CountDownTimer {
    private Button mButton;

    public TimeCountUtil(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setClickable(false);
        mButton.setText(millisUntilFinished / 1000 + "s 后可重发");
        mButton.setBackgroundResource(R.drawable.ic_code_bg_1);
        // The text is set plain first so it can be read back into a SpannableString. For example,
        // 59400 ms left gives "59s 后可重发" with "59" in red, while at 9 s the red span covers "9s".
        SpannableString spannableString = new SpannableString(mButton.getText().toString());
        //前两个字符显示为红色
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mButton.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mButton.setText("重新获取验证码");
        mButton.setClickable(true);
        mButton.setBackgroundResource(R.drawable.ic_code_bg);
    }
}
