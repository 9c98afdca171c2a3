package com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls;

/**
 * Result of one command of {@link com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet}: the parsed
 * reply, or the SDK's error code (negative codes are the command layer's own, see CommandSet).
 */
public interface CommandCallBack<T> {
    void onSucceed(T result);

    void onError(int error);
}
