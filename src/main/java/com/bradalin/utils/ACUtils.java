package com.bradalin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.bradalin.cloudservice.AC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ACUtils {
    private static final String KEY_PHONE_ID = "ablecloud_private_phoneId";

    /**
     * The device's Android id, or else an id made once and kept in the preferences.
     */
    public static String getPhoneId(Context context) {
        String phoneId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (phoneId == null || phoneId.length() == 0) {
            phoneId = PreferencesUtils.getString(context, KEY_PHONE_ID);
            if (phoneId == null) {
                phoneId = UUID.randomUUID().toString();
                PreferencesUtils.putString(context, KEY_PHONE_ID, phoneId);
            }
        }
        return phoneId;
    }

    /**
     * Whether the phone is on a Wi-Fi network (the local network the devices are on).
     */
    public static boolean isWifiConnected() {
        if (AC.context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) AC.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Reads the stream to its end.
     */
    public static byte[] inToBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
