/*
 * Checks the server certificate chain of a connected HTTPS connection against the platform's
 * default trust store. It rejects the chain when the validated chain is empty or, on API 21 and
 * above, contains a user-added certificate. validatePinning runs the checks with the trust manager
 * from getX509TrustManager. Failures surface as exceptions, so a call that returns normally has
 * passed.
 */
package com.bradalin.utils;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SecurityUtils {

    private static final String AUTH_TYPE = "RSA";

    public static void validatePinning(HttpsURLConnection urlConnection) throws SSLException, GeneralSecurityException {
        // 获取本地可信证书
        X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(getX509TrustManager());
        // 服务器证书
        Certificate[] certificates = urlConnection.getServerCertificates();
        // Copying into an X509Certificate array throws ArrayStoreException if any certificate is
        // of another type.
        X509Certificate[] x509Certificates = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
        // 本地可信证书链
        List<X509Certificate> trustedChain = trustManagerExt.checkServerTrusted(x509Certificates, AUTH_TYPE, urlConnection.getURL().getHost());
        if (trustedChain.size() == 0) {
            throw new SSLPeerUnverifiedException("Ordered X509Certificates chain not found");
        }
        if (Build.VERSION.SDK_INT >= 21) {
            for (X509Certificate cert : trustedChain) {
                if (trustManagerExt.isUserAddedCertificate(cert)) {
                    throw new SSLPeerUnverifiedException("User added X509Certificate found in chain");
                }
            }
        }
    }

    private static X509TrustManager getX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }
}
