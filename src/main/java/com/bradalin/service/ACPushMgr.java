package com.bradalin.service;

/**
 * The cloud push connection (websocket) that carries subscribed data to the app.
 */
public interface ACPushMgr {
    /**
     * Closes the push connection, as on logout; a later subscription opens it again.
     */
    void disconnect();
}
