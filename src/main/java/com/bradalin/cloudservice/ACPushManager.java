package com.bradalin.cloudservice;

import com.bradalin.service.ACPushMgr;

/**
 * The cloud push connection, kept by the socket manager.
 */
public class ACPushManager implements ACPushMgr {

    @Override
    public void disconnect() {
        AC.sSocketManager.disconnect(null);
    }
}
