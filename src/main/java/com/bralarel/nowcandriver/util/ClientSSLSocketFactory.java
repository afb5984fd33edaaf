package com.bralarel.nowcandriver.util;

import android.content.Context;

import com.bralarel.nowcandriver.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS settings for the app's own HTTPS server: its connections trust exactly the certificate
 * shipped as res/raw/server.crt, and the host name must be one of that certificate's names.
 */
public class ClientSSLSocketFactory {

    private final SSLSocketFactory sslSocketFactory;

    public ClientSSLSocketFactory(Context context) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        InputStream in = context.getResources().openRawResource(R.raw.server);
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            keyStore.setCertificateEntry("server", certificate);
        } finally {
            in.close();
        }

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        sslSocketFactory = sslContext.getSocketFactory();
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * The platform's own check of the host name against the certificate's subjectAltName entries.
     */
    public HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
