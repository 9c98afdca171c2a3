package com.bradalin.cloudservice;

import com.bradalin.service.ACDataMgr;
import com.bradalin.service.Receiver;
import com.bradalin.service.TopicData;

/**
 * Custom topic subscriptions; the socket's "customData" pushes go to the registered receiver.
 */
public class ACDataManager extends ACAbsDataManager implements ACDataMgr {

    @Override
    public void registerDataReceiver(Receiver<TopicData> receiver) {
        AC.sSocketManager.setCustomDataReceiver(receiver);
    }
}
