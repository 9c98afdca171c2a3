package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.Receiver;
import com.bradalin.service.TopicData;

/**
 * Device topic subscriptions; the socket's "deviceData" pushes go to the registered receiver.
 */
public class ACDeviceDataManager extends ACAbsDataManager implements ACDeviceDataMgr {

    @Override
    public void registerDataReceiver(Receiver<TopicData> receiver) {
        AC.sSocketManager.setDeviceDataReceiver(receiver);
    }
}
