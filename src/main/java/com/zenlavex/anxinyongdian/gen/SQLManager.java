package com.zenlavex.anxinyongdian.gen;

import android.content.Context;

/**
 * Opens the app's database once and hands out its session.
 */
public class SQLManager {
    private static SQLManager instance;
    private final Context appContext;
    private final DaoSession mDaoSession;

    private SQLManager(Context context) {
        appContext = context.getApplicationContext();
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(appContext, "anxinyongdian.db");
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized SQLManager getInstance(Context context) {
        // A new application (a restart of the process) opens its own database.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SQLManager(context);
        }
        return instance;
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }
}
