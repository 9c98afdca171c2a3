/*
 * Builds a MaterialDialog with a title, content and two labelled buttons, shows it, and returns it
 * so the caller can close it; the positive button calls the listener's onConfirm and the negative
 * one calls its onCancel.
 */
package com.zenlavex.anxinyongdian.mvp.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Confirm dialogs of the app.
 */
public class DialogUtils {

    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    /** Shows a dialog with a confirm and a cancel button; it can only be closed by the buttons. */
    public static MaterialDialog showMyDialog(Context context, String title, String content, String confirm, String cancel,
                                              final OnDialogClickListener listener) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(confirm)
                .negativeText(cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The listener is used only when a button is clicked, so a null listener
                        // fails on the click, not when the dialog is built.
                        listener.onConfirm();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
