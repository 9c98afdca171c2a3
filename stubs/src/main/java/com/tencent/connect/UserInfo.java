/*
 * Stand-in for the QQ sign-in SDK (not the vendor's code): the signed-in QQ user's public info.
 * The nickname is the QQ account set on this phone (see Tencent); there is no avatar address.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
            reply.put("nickname", Tencent.account());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token.isSessionValid()) {
                    listener.onComplete(reply);
                } else {
                    listener.onError(new UiError(100030, "no valid session"));
                }
            }
        });
    }
}
