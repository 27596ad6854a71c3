/*
 * Builds the TLS socket factory and trust manager that an OkHttp client needs. The optional BKS
 * key store gives the client certificate to present to the server. The given X.509 certificates,
 * if any, become the only trusted roots. With no certificates, the platform's default trust store
 * is used. The two shorter overloads delegate to the full one with null key-store arguments. Any
 * failure comes out as an IllegalStateException wrapping the cause.
 */
package com.ixriza.sdk.component.http.util;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings for OkHttp: which servers are trusted, and the client's own certificate if any
 */
public class SslUtil {

    /**
     * Both fields come from the same build, and OkHttp's sslSocketFactory call takes them as a
     * pair.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /** the system's trusted certificates */
    public static SSLParams getSslSocketFactory() {
        return getSslSocketFactory(null, null, new InputStream[0]);
    }

    /** only servers whose certificate chains to one of these (X.509) certificates */
    public static SSLParams getSslSocketFactory(InputStream... certificates) {
        return getSslSocketFactory(null, null, certificates);
    }

    /**
     * @param bksFile  the client's key store (BKS) to present to the server, or null
     * @param password its password
     */
    public static SSLParams getSslSocketFactory(InputStream bksFile, String password, InputStream... certificates) {
        try {
            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                KeyStore clientStore = KeyStore.getInstance("BKS");
                // A null password loads and unlocks the store with a null char array instead of
                // failing on toCharArray.
                clientStore.load(bksFile, password == null ? null : password.toCharArray());
                KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyFactory.init(clientStore, password == null ? null : password.toCharArray());
                keyManagers = keyFactory.getKeyManagers();
            }
            KeyStore trusted = null;
            // Each certificate is stored under its index, so certificates[0] becomes
            // "certificate0" and certificates[1] becomes "certificate1"; a stream that is not an
            // X.509 certificate makes the whole call throw.
            if (certificates != null && certificates.length > 0) {
                trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                trusted.load(null);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    Certificate certificate = factory.generateCertificate(certificates[i]);
                    trusted.setCertificateEntry("certificate" + i, certificate);
                }
            }
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null key store makes the factory use the platform's default
            // trusted certificates.
            trustFactory.init(trusted);
            X509TrustManager trustManager = null;
            // If the factory returns more than one X509TrustManager, the last one found is used.
            for (TrustManager manager : trustFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, new TrustManager[] {trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = context.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            // Checked errors from loading stores or certificates come out unchecked, so callers
            // see an IllegalStateException and not the original exception type.
            throw new IllegalStateException(e);
        }
    }
}
