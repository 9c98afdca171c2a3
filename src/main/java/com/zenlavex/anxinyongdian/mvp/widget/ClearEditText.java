/*
 * Edit field whose end icon acts as a button. The icon is drawn as the right compound drawable,
 * and touches are hit-tested against its band. A lifted finger inside that band either clears the
 * text or calls the listener's two methods in order.
 */
package com.zenlavex.anxinyongdian.mvp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenlavex.anxinyongdian.R;

/**
 * Text field with an icon at its end. A tap on the icon clears the text, or, with a listener set,
 * is handed to the listener (Click, then afterClick). setClearIcon picks the icon's on/off look.
 */
public class ClearEditText extends AppCompatEditText {
    private ClickListener clickListener;

    public interface ClickListener {
        void Click();

        void afterClick();
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * The other constructors chain here, so every instance starts with the off-look icon.
     */
    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClearIcon(false);
    }

    public void setClearTextListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClearIcon(boolean on) {
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // uses them as given.
        Drawable icon = ContextCompat.getDrawable(getContext(), on ? R.drawable.ic_clear_on : R.drawable.ic_clear_off);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        Drawable[] drawables = getCompoundDrawables();
        // The start, top and bottom drawables are kept; only the right one is replaced.
        setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable icon = getCompoundDrawables()[2];
        // Only ACTION_UP counts. The x range is the strip between the end of the text area and the
        // right padding, which is where the icon sits.
        if (event.getAction() == MotionEvent.ACTION_UP && icon != null
                && event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
            if (clickListener != null) {
                clickListener.Click();
                clickListener.afterClick();
            } else {
                setText("");
            }
            // Consumed here, so the EditText's own handling does not run for that tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
