/*
 * Stand-in for the Umeng push SDK (not the vendor's code). No push service is reached: the agent
 * keeps the aliases (alias and type) this phone registered and replies to the callback on the main
 * thread.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PushAgent {
    private static PushAgent instance;
    private final Set<String> aliases = new CopyOnWriteArraySet<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** The aliases registered now, each as "type:alias". */
    public Set<String> getAliases() {
        return aliases;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.add(type + ":" + alias);
        reply(true, callBack);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.remove(type + ":" + alias);
        reply(true, callBack);
    }

    private void reply(final boolean ok, final UTrack.ICallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(ok, ok ? "ok" : "failed");
            }
        });
    }
}
