package com.bradalin.service;

/**
 * Timers of the user; nothing in the SDK or the app calls it beyond creating it.
 */
public interface ACUserTimerMgr {
}
