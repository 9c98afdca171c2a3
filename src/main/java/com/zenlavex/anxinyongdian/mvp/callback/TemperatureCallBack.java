/*
 * Receives two long values named tempProtect and tempAll in one call.
 */
package com.zenlavex.anxinyongdian.mvp.callback;

public interface TemperatureCallBack {
    void back(long tempProtect,long tempAll);
}
