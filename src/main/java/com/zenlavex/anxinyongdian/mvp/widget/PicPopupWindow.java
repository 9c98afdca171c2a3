/*
 * Inflates the picture menu layout and sends each of its three buttons to the listener the caller
 * passes in.
 */
package com.zenlavex.anxinyongdian.mvp.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenlavex.anxinyongdian.R;

/**
 * Bottom menu for a picture: take a photo, pick one, or cancel; each button goes to the listener.
 */
public class PicPopupWindow extends PopupWindow {

    public PicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        // Full width, height of the content, and focusable.
        super(View.inflate(context, R.layout.pic_popup_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
        // Translucent dark background behind the menu's content.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
