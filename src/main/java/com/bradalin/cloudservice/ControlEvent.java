/*
 * An ACEvent that records one device control message, setting the sub domain and physical id and
 * storing the message code and hex-encoded content in data.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceMsg;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;

class ControlEvent extends ACEvent {

    public static final String CLOUD = "cloud";
    public static final String LOCAL = "LAN";

    ControlEvent(String eventName, String subDomain, String physicalDeviceId, ACDeviceMsg msg) {
        super("apm_app_device_control", eventName, null);
        try {
            this.subDomain = subDomain;
            this.physicalDeviceId = physicalDeviceId;
            data.put("msg_code", msg.getCode());
            // Content is stored as lowercase hex text, so the bytes 0x01 0xAB become "01ab".
            data.put("value", new String(Hex.encodeHex(msg.getContent())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
