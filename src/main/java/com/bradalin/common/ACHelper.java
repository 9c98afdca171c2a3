/*
 * Produces request signatures from a timestamp in seconds, the configured AUTH_TIMEOUT and a
 * random 16-character nonce, signed by ACSigner.
 */
package com.bradalin.common;

import java.security.SecureRandom;
import java.util.Random;

public class ACHelper {

    private Random random;
    public static final String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public ACHelper() {

        this.random = new SecureRandom();
    }

    public ACSignature genSignature() {
        // Whole seconds since the epoch, so two calls within the same second share a timestamp and
        // differ only by nonce.
        long timestamp = System.currentTimeMillis() / 1000L;
        long timeout = ACConfiguration.AUTH_TIMEOUT;
        String nonce = this.genNonce(timestamp, 16);
        String stringToSign = ACSigner.genSignString(timestamp, timeout, nonce);
        String signature = ACSigner.genSignature(stringToSign);
        return new ACSignature(timestamp, timeout, signature, nonce);
    }

    /**
     * Differs from genSignature only in the string it signs, which genRefreshSignString builds.
     */
    public ACSignature genRefreshSignature() {
        long timestamp = System.currentTimeMillis() / 1000L;
        long timeout = ACConfiguration.AUTH_TIMEOUT;
        String nonce = this.genNonce(timestamp, 16);
        String stringToSign = ACSigner.genRefreshSignString(timestamp, timeout, nonce);
        String signature = ACSigner.genSignature(stringToSign);
        return new ACSignature(timestamp, timeout, signature, nonce);
    }

    /**
     * Each of the len characters is drawn independently from the 62 letters and digits of base
     * with SecureRandom; len 0 gives an empty string.
     */
    public String genNonce(long seed, int len) {
        StringBuilder sb = new StringBuilder(len);

        for(int i = 0; i < len; ++i) {
            sb.append(base.charAt(this.random.nextInt(base.length())));
        }

        return sb.toString();
    }
}
