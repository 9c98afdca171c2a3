package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the ImmersionBar library (com.gyf.immersionbar), with just the members the app calls.
 * Status bar of a screen drawn over by the screen's title bar: transparent or tinted, with dark
 * or light icons, and the title bar moved below the status bar. The served ImmersionBar (3.x) needs
 * AndroidX, which the app (on the support library) does not have, so the build carries this stand-in.
 */
public class ImmersionBar {
    private final Activity activity;
    private View titleBar;
    private int statusBarColor = Color.BLACK;
    private boolean darkFont;
    private float darkAlpha;
    private boolean titleBarFitted;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar titleBar(View view) {
        titleBar = view;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    /**
     * Dark status bar icons; where the phone cannot draw them dark (before Android 6), the bar is
     * darkened by alpha (0 to 1) instead so light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.darkAlpha = alpha;
        return this;
    }

    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int color = statusBarColor;
        if (darkFont) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                color = Color.argb((int) (darkAlpha * 255), 0, 0, 0);
            }
        }
        window.getDecorView().setSystemUiVisibility(visibility);
        window.setStatusBarColor(color);
        if (titleBar != null && !titleBarFitted) {
            // The title bar grows by the status bar's height once, its content staying below it.
            titleBarFitted = true;
            int height = statusBarHeight();
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            ViewGroup.LayoutParams params = titleBar.getLayoutParams();
            if (params != null && params.height > 0) {
                params.height += height;
                titleBar.setLayoutParams(params);
            }
        }
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
