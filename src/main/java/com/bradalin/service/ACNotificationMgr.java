package com.bradalin.service;

/**
 * Notifications (deprecated); nothing in the SDK or the app calls it beyond creating it.
 */
@Deprecated
public interface ACNotificationMgr {
}
