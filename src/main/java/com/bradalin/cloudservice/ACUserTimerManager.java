package com.bradalin.cloudservice;

import com.bradalin.service.ACUserTimerMgr;

import java.util.TimeZone;

/**
 * Timers of the user; nothing calls it beyond creating it.
 */
public class ACUserTimerManager implements ACUserTimerMgr {

    public ACUserTimerManager() {
    }

    public ACUserTimerManager(TimeZone timeZone) {
    }
}
