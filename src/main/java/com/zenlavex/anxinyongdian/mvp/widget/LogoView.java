/*
 * Draws the welcome logo from two fields that animators change: the ring's sweep angle and the
 * name's alpha. Each animator update calls invalidate, so onDraw repaints from the current values.
 * startAnim builds a sequential set of three animators; the last has no update listener and only
 * adds a timed pause. The listener gets one start and one end call per set. Detaching from the
 * window drops the listeners and cancels the set, so no callback arrives after the view is gone.
 */
package com.zenlavex.anxinyongdian.mvp.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The welcome screen's logo: a ring that draws itself, the app name that fades in, then a pause.
 * startAnim(draw, fade, hold) runs the three steps one after the other and tells the listener when
 * it starts and ends.
 */
public class LogoView extends View {

    public interface OnAnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Arc angle in degrees, 0 to 360, driven by the draw step.
     */
    private float sweep;
    /**
     * Text alpha, 0 to 255, driven by the fade step; it stays 0, meaning hidden, until the fade
     * begins.
     */
    private int textAlpha;
    private OnAnimatorListener listener;
    private AnimatorSet animatorSet;

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8f);
        ringPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(48f);
    }

    public void setOnAnimatorListener(OnAnimatorListener listener) {
        this.listener = listener;
    }

    public void startAnim(long drawDuration, long fadeDuration, long holdDuration) {
        // Cancelling an earlier set stops two sets from driving the same fields. The old set still
        // reports its end to the listener.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        ValueAnimator draw = ValueAnimator.ofFloat(0f, 360f).setDuration(drawDuration);
        draw.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator fade = ValueAnimator.ofInt(0, 255).setDuration(fadeDuration);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Its values are never read; it only delays the end callback by holdDuration.
        ValueAnimator hold = ValueAnimator.ofInt(0, 1).setDuration(holdDuration);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(draw, fade, hold);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            // Listeners are removed before cancelling, because cancel would otherwise report an
            // end to the listener of a view that is gone.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 60% of the smaller half-side. A 400x300 view gives cx 200, cy 150 and r
        // 90.
        float r = Math.min(cx, cy) * 0.6f;
        // A start angle of -90 places the arc's start at the top; it grows clockwise as sweep
        // rises.
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90f, sweep, false, ringPaint);
        textPaint.setAlpha(textAlpha);
        // Draws the app's own label. The baseline is moved down by a third of the text size (16
        // for 48) so the text sits near the vertical centre.
        canvas.drawText(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString(),
                cx, cy + textPaint.getTextSize() / 3, textPaint);
    }
}
