package com.bradalin.cloudservice;

import com.bradalin.service.ACClassDataMgr;
import com.bradalin.service.ClassData;
import com.bradalin.service.Receiver;

/**
 * Data class topic subscriptions; the socket's "classData" pushes go to the registered receiver.
 */
public class ACClassDataManager extends ACAbsDataManager implements ACClassDataMgr {

    @Override
    public void registerDataReceiver(Receiver<ClassData> receiver) {
        AC.sSocketManager.setClassDataReceiver(receiver);
    }
}
