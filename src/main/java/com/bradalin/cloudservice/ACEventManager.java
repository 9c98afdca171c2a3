package com.bradalin.cloudservice;

import android.content.Context;
import android.util.Log;

/**
 * Records the SDK's usage events (calls and their outcome) in the log under the tag "ACEvent".
 */
class ACEventManager {
    private static final String TAG = "ACEvent";
    private final String packageName;

    ACEventManager(Context context) {
        this.packageName = context.getPackageName();
    }

    void track(ACEvent event) {
        Log.i(TAG, packageName + " " + event.name + " data=" + event.getData() + " result=" + event.result
                + " deviceId=" + event.deviceId + " physicalDeviceId=" + event.physicalDeviceId
                + " subDomain=" + event.subDomain);
    }
}
