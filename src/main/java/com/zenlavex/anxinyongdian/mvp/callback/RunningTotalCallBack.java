package com.zenlavex.anxinyongdian.mvp.callback;

public interface RunningCallBack1<E> {
    /**
     * Reads give a result plus voltage, current and power.
     */
    void onSuccess(E beanEleRead , int voltage,int current,int power);
    void onSuccess();
}
