package com.bradalin.service;

/**
 * Subscriptions to device topics ({@link DeviceTopic}: status, property, warning) and the receiver
 * of the device data pushed for them.
 */
public interface ACDeviceDataMgr extends ACDataMgr {
}
