/*
 * Builds and shows two-button AlertDialogs through one lazily created shared instance. Each button
 * press goes to a caller-supplied callback, together with the dialog and the button id.
 */
package com.zenlavex.anxinyongdian.utils.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the app's confirmation dialogs.
 */
public class AlertDialogManager {
    private static AlertDialogManager instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AlertDialogManager getInstance() {
        if (instance == null) {
            instance = new AlertDialogManager();
        }
        return instance;
    }

    /** A dialog with a title, a message and two buttons, each reported to the callback. */
    public AlertDialog setDialogTip(Activity activity, String title, String message, boolean cancelable,
                                     String positive, String negative, final DialogClickCallback callback) {
        // show() both builds and displays the dialog, so the activity must be able to show a
        // window when this runs. The returned dialog lets the caller dismiss it later. With
        // cancelable false, the back key cannot cancel it.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OnClickPositiveButton(dialog, which);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OnClickNegativeButton(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Both methods must be implemented, and the callback must not be null, because each button
     * calls it without a check.
     */
    public interface DialogClickCallback {
        void OnClickPositiveButton(DialogInterface dialog, int which);

        void OnClickNegativeButton(DialogInterface dialog, int which);
    }
}
