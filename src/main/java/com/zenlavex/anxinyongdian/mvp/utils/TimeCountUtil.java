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
    private Button mTextView;

    public TimeCountUtil(Button textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Re-applied on every tick so the button stays disabled for the whole countdown.
        mTextView.setClickable(false);
        // Seconds are truncated, e.g. 59900 ms shows 59.
        mTextView.setText(millisUntilFinished / 1000 + "s 后可重发");
        mTextView.setBackgroundResource(R.drawable.ic_code_bg_1);
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        //前两个字符显示为红色
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Colours the first two characters, which are the seconds digits only when two remain; a
        // one-digit count also colours the "s".
        spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        // Finish restores the clickable button and the normal background.
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);
        mTextView.setBackgroundResource(R.drawable.ic_code_bg);
    }
}
