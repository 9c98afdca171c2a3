package com.bradalin.cloudservice;

import com.bradalin.service.ACTimerMgr;

import java.util.TimeZone;

/**
 * Timers (deprecated in favour of the device and user timer managers); nothing calls it beyond
 * creating it.
 */
@Deprecated
public class ACTimerManager implements ACTimerMgr {

    public ACTimerManager() {
    }

    public ACTimerManager(TimeZone timeZone) {
    }
}
