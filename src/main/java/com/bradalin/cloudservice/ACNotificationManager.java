package com.bradalin.cloudservice;

import com.bradalin.service.ACNotificationMgr;

/**
 * Notifications (deprecated); nothing calls it beyond creating it.
 */
@Deprecated
public class ACNotificationManager implements ACNotificationMgr {
}
