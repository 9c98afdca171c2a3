/*
 * Sends ACMsg requests to one named, versioned service, choosing the HTTPS or the plain router
 * address from a flag fixed at construction. Each request runs on AsyncTask's thread pool through
 * ACServiceClient, which receives both the callback and the response listener.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACMsg;

public abstract class ACBaseManager {

    private String serviceName;
    private int serviceVersion;
    private boolean isHttps;

    public ACBaseManager(String serviceName, int serviceVersion, boolean isHttps) {
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
        this.isHttps = isHttps;
    }

    public void sendReq(ACMsg req, final VoidCallback callback) {
        // For calls whose reply has no payload, the listener only calls success().
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success();
            }
        });
    }

    /**
     * Sends the request asynchronously over the HTTPS or plain router address.
     *
     * @param req
     * @param callback receives errors from sending the request
     * @param listener handles the response
     */
    public void sendReq(ACMsg req, BaseCallback callback, ACMsgListener listener) {
        // The flag only picks the router address; the service name, version, request and handlers
        // are passed the same way in both branches.
        if (isHttps) {
            new ACServiceClient(serviceName, serviceVersion,
                    ACConfiguration.getHttpsRouterAddr(), req, callback, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ACServiceClient(serviceName, serviceVersion,
                    ACConfiguration.getRouterAddr(), req, callback, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
