/*
 * Wraps the platform's default X509 trust manager and provides one lazily built TLS socket factory
 * that uses it. The constructor takes the first X509TrustManager from a TrustManagerFactory
 * initialised with the given keystore. The three certificate checks pass straight through to that
 * manager. getSslSocketFactory caches a single factory in a static field. It builds the factory
 * through buildSocketFactory and falls back to the JVM default factory when that build returns
 * null.
 */
package com.qiyukf.basesdk.net.http.util.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager {

    /**
     * Set only by the constructor. If no X509 manager is found, the constructor throws, so a
     * constructed instance always has this field set.
     */
    private X509TrustManager standardTrustManager = null;

    private static SSLSocketFactory sslSocketFactory;

    public EasyX509TrustManager(KeyStore keystore)
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // With a null keystore, which buildSocketFactory passes, JSSE uses its default system
        // trust store.
        factory.init(keystore);
        TrustManager[] trustmanagers = factory.getTrustManagers();
        for (TrustManager trustManager : trustmanagers) {
            if (trustManager instanceof X509TrustManager) {
                standardTrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        if (standardTrustManager == null) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates,
                                   String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates,
                                   String authType) throws CertificateException {
        standardTrustManager.checkServerTrusted(certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }

    public static SSLSocketFactory getSslSocketFactory() {
        if (sslSocketFactory == null) {
            sslSocketFactory = buildSocketFactory();
            // buildSocketFactory returns null after any exception, so this fallback keeps the
            // getter from returning null.
            if (sslSocketFactory == null) {
                sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            }
        }
        return sslSocketFactory;
    }

    private static SSLSocketFactory buildSocketFactory() {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom select the provider defaults, so only the
            // trust manager is supplied here.
            ctx.init(null, new TrustManager[]{new EasyX509TrustManager(null)}, null);
            return ctx.getSocketFactory();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
