/*
 * Builds an outgoing socket request as a header map plus a payload and serializes it to JSON with
 * Gson. The constructor sets the fixed headers, and the setters add sequence id, sub-domain and
 * signature fields before toJson runs.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACSignature;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

class SocketRequest {

    static final int INVALID_SEQUENCE = -1;
    static final int INIT_SEQUENCE = 0;
    private static final String VERSION = "1.2.0";

    /**
     * transient keeps the callback out of the JSON that Gson produces; it exists only in memory.
     */
    private transient BaseCallback callback;
    private Object payload;
    private Map<String, Object> header = new HashMap<>();

    /**
     * Constructs a <code>SocketRequest</code>.
     * @param msgName the message identify
     */
    SocketRequest(String msgName) {
        header.put("X-Zc-Msg-Name", msgName);
        header.put("X-Zc-Version", VERSION);
        header.put("X-Zc-Major-Domain", AC.majorDomain);
        header.put("Content-Type", "text/json");
        // Requests start with sequence id -1 until setSeqId assigns a real one.
        setSeqId(INVALID_SEQUENCE);
    }

    void setSeqId(int sequence) {
        header.put("X-Zc-Seq-Id", sequence);
    }

    void setSubDomain(String subDomain) {
        header.put("X-Zc-Sub-Domain", subDomain);
    }

    void setSignature(long userId, ACSignature sig) {
        header.put("X-Zc-User-Id", userId);
        header.put("X-Zc-Timestamp", sig.getTimestamp());
        header.put("X-Zc-Timeout", sig.getTimeout());
        header.put("X-Zc-Nonce", sig.getNonce());
        header.put("X-Zc-User-Signature", sig.getSignature());
    }

    void setPayload(Object payload) {
        this.payload = payload;
    }

    void setCallback(BaseCallback callback) {
        this.callback = callback;
    }

    BaseCallback getCallback() {
        return callback;
    }

    String toJson() {
        Gson gson = new Gson();
        // Only payload and header are emitted; Gson leaves out a null payload by default.
        return gson.toJson(this);
    }

}
