/*
 * Holds one incoming socket message as a header map and a JSON payload, and reads named header
 * fields and error details from them.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

class SocketMessage {

    private JsonElement payload;
    private Map<String, Object> header = new HashMap<>();

    String getName() {
        // Throws NullPointerException when the message-name header is absent.
        return header.get("X-Zc-Msg-Name").toString();
    }

    int getSeqId() {
        Object v = header.get("X-Zc-Seq-Id");
        // Numbers may be held as Integer, Long, Double or Float; floating values are truncated, so
        // 7.0 gives 7.
        if (v instanceof Integer || v instanceof Long) {
            return ((Number) v).intValue();
        } else if (v instanceof Double || v instanceof Float) {
            return ((Number) v).intValue();
        }
        // Missing or non-numeric sequence ids give INVALID_SEQUENCE.
        return SocketRequest.INVALID_SEQUENCE;
    }

    String getSubDomain() {
        return header.containsKey("X-Zc-Sub-Domain") ? header.get("X-Zc-Sub-Domain").toString() : null;
    }

    int getErrCode() {
        // Both error accessors reparse the payload on every call, expecting the error body shape
        // that ResponseError reads.
        ResponseError responseError = ResponseError.parse(payload.toString());
        return responseError.errorCode;
    }

    ACException getError() {
        ResponseError responseError = ResponseError.parse(payload.toString());
        return responseError.getException();
    }

    String getPayload() {
        return payload.toString();
    }

}
