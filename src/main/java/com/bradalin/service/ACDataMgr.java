package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;

/**
 * Subscriptions to topics pushed over the cloud push connection, and the receiver of their data.
 * Subscriptions are sent again each time the connection signs in afresh.
 */
public interface ACDataMgr {
    void subscribe(Topic topic, VoidCallback callback);

    void unSubscribe(Topic topic, VoidCallback callback);

    /**
     * @param receiver gets the pushed data on the main thread; null stops delivery
     */
    void registerDataReceiver(Receiver<TopicData> receiver);
}
