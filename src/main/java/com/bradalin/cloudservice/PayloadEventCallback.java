/*
 * Wraps a PayloadCallback so each outcome is tracked as an event before the wrapped callback
 * receives it.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

class PayloadEventCallback<T> extends PayloadCallback<T> {

    private final ACEvent event;
    private final PayloadCallback<T> callback;

    PayloadEventCallback(ACEvent event, PayloadCallback<T> callback) {
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void error(ACException e) {
        // The error is attached to the event before tracking so the recorded event carries it.
        event.error(e);
        AC.sEventManager.track(event);
        callback.error(e);
    }

    @Override
    public void success(T object) {
        AC.sEventManager.track(event);
        callback.success(object);
    }

}
