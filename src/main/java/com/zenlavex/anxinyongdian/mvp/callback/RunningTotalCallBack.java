package com.zenlavex.anxinyongdian.mvp.callback;

public interface RunningTotalCallBack<E> {
    /**
     * One box answered a round of live queries: its result, the running total of the round, the
     * box's position and the number of boxes.
     */
    void onSuccess(E result , int total,int position,int totalNumber);
    /** The round has ended. */
    void onSuccess();
}
