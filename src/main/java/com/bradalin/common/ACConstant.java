package com.bradalin.common;

import com.bradalin.service.ACDeviceFind;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State shared by the SDK's parts.
 */
public class ACConstant {
    /**
     * Devices last found on the local network; written and read from several threads.
     */
    public static List<ACDeviceFind> deviceFinds = new CopyOnWriteArrayList<>();
}
