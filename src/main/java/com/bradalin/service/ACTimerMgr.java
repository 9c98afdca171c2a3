package com.bradalin.service;

/**
 * Timers (deprecated, see the device and user timer managers); nothing calls it beyond creating it.
 */
@Deprecated
public interface ACTimerMgr {
}
