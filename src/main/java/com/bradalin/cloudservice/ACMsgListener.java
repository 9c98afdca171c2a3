package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;

/**
 * Handles a successful (ack) reply of a cloud request.
 */
public interface ACMsgListener {
    void finish(ACMsg resp);
}
