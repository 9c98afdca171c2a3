package com.bradalin.service;

import com.bradalin.cloudservice.AC;
import com.bradalin.common.ACConfiguration;
import com.bradalin.utils.PreferencesUtils;

import java.util.UUID;

/**
 * Request context: the values that go out as the X-Zc-* headers of a cloud request. A context
 * with a signature (even the empty one set here) is signed by the service client before sending.
 */
public class ACContext {
    private final String majorDomain;
    private final Long majorDomainId;
    private final String subDomain;
    private final String phoneId;
    private final String traceId = UUID.randomUUID().toString();
    private final String traceStartTime = String.valueOf(System.currentTimeMillis());
    private String userId;
    private String accessMode;
    private Integer methodVersion;
    private String timestamp;
    private String timeout;
    private String nonce;
    private String signature;

    /**
     * A logged-in user's context: signed when userId is positive.
     */
    public ACContext(String majorDomain, String subDomain, long userId) {
        this.majorDomain = majorDomain;
        this.majorDomainId = AC.majorDomainId;
        this.subDomain = subDomain;
        this.phoneId = AC.phoneId;
        if (userId > 0) {
            this.userId = String.valueOf(userId);
            this.signature = "";
        }
    }

    /**
     * A context with no sub domain: unsigned for the login calls, or, when refresh is true, carrying
     * the stored user id for the refresh-token request.
     */
    public ACContext(String majorDomain, boolean refresh) {
        this(majorDomain, null, refresh ? PreferencesUtils.getLong(AC.context, ACConfiguration.KEY_USERID, 0L) : 0L);
    }

    public String getMajorDomain() { return majorDomain; }

    public Long getMajorDomainId() { return majorDomainId; }

    public String getSubDomain() { return subDomain; }

    public String getPhoneId() { return phoneId; }

    public String getTraceId() { return traceId; }

    public String getTraceStartTime() { return traceStartTime; }

    public String getUserId() { return userId; }

    public String getAccessMode() { return accessMode; }

    public void setAccessMode(String accessMode) { this.accessMode = accessMode; }

    public Integer getMethodVersion() { return methodVersion; }

    public void setMethodVersion(int methodVersion) { this.methodVersion = methodVersion; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public String getTimeout() { return timeout; }

    public void setTimeout(String timeout) { this.timeout = timeout; }

    public String getNonce() { return nonce; }

    public void setNonce(String nonce) { this.nonce = nonce; }

    public String getSignature() { return signature; }

    public void setSignature(String signature) { this.signature = signature; }
}
