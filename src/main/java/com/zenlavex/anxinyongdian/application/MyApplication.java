package com.zenlavex.anxinyongdian.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.tencent.tauth.Tencent;
import com.umeng.message.PushAgent;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.gen.SQLManager;
import com.zenlavex.anxinyongdian.mvp.Constants;

/**
 * Sets up the cloud SDK (domain, mode and router address from res/values/app_config.xml), the push
 * agent, the QQ sign-in, the database and the notification manager.
 */
public class MyApplication extends Application {
    public static NotificationManager mNotificationManager;
    /** Screens of the app now started, and whether the app lock asks for the password on the next locked screen. */
    public int startedScreens;
    public boolean locked = true;
    private static PushAgent mPushAgent;
    private static Tencent mTencent;

    @Override
    public void onCreate() {
        super.onCreate();
        AC.init(this, getString(R.string.ac_major_domain), Long.parseLong(getString(R.string.ac_major_domain_id)),
                getResources().getInteger(R.integer.ac_mode));
        AC.setRouterAddress(getString(R.string.ac_router_address));
        mPushAgent = PushAgent.getInstance(this);
        mTencent = Tencent.createInstance(Constants.QQ_APP_ID, this);
        SQLManager.getInstance(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ACAccountMgr getACAccountManager() {
        return AC.accountMgr();
    }

    public static ACBindMgr getACBindMgr() {
        return AC.bindMgr();
    }

    public static PushAgent getPushAgent() {
        return mPushAgent;
    }

    public static Tencent getmTencent() {
        return mTencent;
    }

    /**
     * Short id of this phone built from the lengths of its build fields, the same way the welcome
     * screen builds it; the profile's "phoneMacId" holds it for the phone a user logs in on.
     */
    public static String getDevIDShort() {
        return "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
    }
}
