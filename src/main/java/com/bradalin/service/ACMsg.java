/*
 * Represents a named service message with a request context and a payload. The payload is held
 * either as a byte array or as a stream with a declared size. setPayload and setStreamPayload each
 * pick one form and set its format and size, and getStreamPayload reads whichever form is set,
 * preferring bytes. The name doubles as the reply status checked by isErr. The error getters read
 * fields through the inherited get, and getACMsg fills the context from the major domain and the
 * stored user id.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.AC;
import com.bradalin.common.ACConfiguration;
import com.bradalin.utils.PreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ACMsg extends ACObject {
    private String name;
    private ACContext context;
    private String payloadFormat;
    private byte[] payload;
    private int payloadSize;
    private InputStream streamPayload;

    public static final String ACK_MSG = "x-zc-ack";
    public static final String ERR_MSG = "x-zc-err";
    public static final String MSG_NAME_HEADER = "x-zc-msg-name";
    public static final String JSON_PAYLOAD = "text/json";
    public static final String STREAM_PAYLOAD = "application/octet-stream";
    public static final String OBJECT_PAYLOAD = "application/x-zc-object";

    public String getName() {
        return name;
    }

    public void setName(String msgName) {
        this.name = msgName;
    }

    public String getPayloadFormat() {
        return payloadFormat;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    public void setPayload(byte[] payload, String format) {
        this.payloadFormat = format;
        this.payload = payload;
        // The size comes from the array, so a null array throws here. Any earlier stream stays in
        // its field, but getStreamPayload ignores it while bytes are set.
        this.payloadSize = payload.length;
    }

    public InputStream getStreamPayload() {
        // Over a byte payload, each call returns a new stream positioned at the start. A stored
        // stream is returned as the same instance, so reads through it advance it.
        return payload == null ? streamPayload : new ByteArrayInputStream(payload);
    }

    public void closeStreamPayload() throws IOException {
        if (streamPayload != null) {
            streamPayload.close();
        }
    }

    public void setStreamPayload(InputStream stream, int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size must be larger than 0");
        }
        // Replaces any earlier byte payload, so getStreamPayload returns this stream.
        this.payload = null;
        payloadFormat = STREAM_PAYLOAD;
        streamPayload = stream;
        payloadSize = size;
    }

    /**
     * name不为x-zc-ack则返回错误
     *
     * @return true/false
     */
    public boolean isErr() {
        // The name is lowercased first, so "X-ZC-ACK" counts as success; ERR_MSG and any other
        // name count as errors.
        return !name.toLowerCase().equals(ACK_MSG);
    }

    public Integer getErrCode() {
        // Casting to Number accepts whichever numeric type the value was stored as.
        return ((Number) get("errorCode")).intValue();
    }

    public String getErrMsg() {
        return (String) get("error");
    }

    public String getErrDesc() {
        return (String) get("description");
    }

    public ACContext getContext() {
        return context;
    }

    public void setContext(ACContext context) {
        this.context = context;
    }

    public void setContext(String subDomain) {
        this.setContext(new ACContext(AC.majorDomain, subDomain, PreferencesUtils.getLong(AC.context,
                ACConfiguration.KEY_USERID)));
    }

    public static ACMsg getACMsg(String subDomain) {
        ACContext context = new ACContext(AC.majorDomain, subDomain,
                PreferencesUtils.getLong(AC.context, ACConfiguration.KEY_USERID, 0L));
        ACMsg msg = new ACMsg();
        msg.setContext(context);
        return msg;
    }
}
