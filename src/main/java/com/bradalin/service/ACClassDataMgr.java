package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;

/**
 * Subscriptions to changes of data class rows ({@link ClassTopic}) and the receiver of the pushed
 * changes.
 */
public interface ACClassDataMgr {
    void subscribe(Topic topic, VoidCallback callback);

    void unSubscribe(Topic topic, VoidCallback callback);

    /**
     * @param receiver gets the pushed changes on the main thread; null stops delivery
     */
    void registerDataReceiver(Receiver<ClassData> receiver);
}
