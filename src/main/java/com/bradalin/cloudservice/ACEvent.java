/*
 * Records an event as a name plus two JSON objects: data, which starts with the event type, and
 * result, which holds error details or an error_code of 0. The constructor calls error(e), so
 * result is filled when the event is created. JSON failures are printed and otherwise ignored.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

import org.json.JSONException;
import org.json.JSONObject;

class ACEvent {
    final JSONObject data = new JSONObject();
    final JSONObject result = new JSONObject();
    final String name;
    Long deviceId;
    String physicalDeviceId;
    String subDomain;

    ACEvent(String name, String eventType, ACException e) {
        this.name = name;
        try {
            data.put("event_type", eventType);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        error(e);
    }

    JSONObject getData() {
        return data;
    }

    /**
     * With null, only error_code is set to 0; any "error" and "description" keys from an earlier
     * call stay in result.
     */
    public void error(ACException e) {
        try {
            if (e != null) {
                result.put("error_code", e.getErrorCode());
                result.put("error", e.getMessage());
                result.put("description", e.getDescription());
            } else {
                result.put("error_code", 0);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
