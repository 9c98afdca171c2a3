package com.zenlavex.anxinyongdian.mvp.callback;

/**
 * Callback that hands back two temperature values as longs.
 */
public interface BaseCallBack7 {
    void back(long tempProtect,long tempAll);
}
