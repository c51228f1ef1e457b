/*
 * Stand-in for the TrustKit pinning library (not served). It pins nothing: after initialisation
 * it hands out the platform's own TLS socket factory, which trusts the platform's certificates.
 */
package com.brisario.android.trustkit;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class TrustKit {
    private static TrustKit instance;

    private final SSLSocketFactory socketFactory;

    private TrustKit(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public static synchronized TrustKit initializeWithNetworkSecurityConfiguration(Context context) {
        if (instance == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                instance = new TrustKit(sslContext.getSocketFactory());
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static synchronized TrustKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TrustKit has not been initialized");
        }
        return instance;
    }

    public SSLSocketFactory getSSLSocketFactory(String serverHostname) {
        return socketFactory;
    }
}
