/*
 * Immutable holder for one request signature together with the timestamp, timeout and nonce it was
 * computed over. ACServiceSyncClient copies all four values into the request context as strings.
 */
package com.bradalin.common;

/**
 * A request signature with the values it was made over.
 */
public class ACSignature {
    private final long timestamp;
    private final long timeout;
    private final String signature;
    private final String nonce;

    public ACSignature(long timestamp, long timeout, String signature, String nonce) {
        this.timestamp = timestamp;
        this.timeout = timeout;
        this.signature = signature;
        this.nonce = nonce;
    }

    public long getTimestamp() { return timestamp; }

    public long getTimeout() { return timeout; }

    public String getSignature() { return signature; }

    public String getNonce() { return nonce; }
}
