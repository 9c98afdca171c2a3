package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * Tracks the event before passing the result on; the twin of PayloadEventCallback for calls
 * without a result.
 */
class VoidEventCallback extends VoidCallback {

    private final ACEvent event;
    private final VoidCallback callback;

    VoidEventCallback(ACEvent event, VoidCallback callback) {
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void error(ACException e) {
        event.error(e);
        AC.sEventManager.track(event);
        callback.error(e);
    }

    @Override
    public void success() {
        AC.sEventManager.track(event);
        callback.success();
    }
}
