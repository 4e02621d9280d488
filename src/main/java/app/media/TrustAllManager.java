/*
 * Hands every client check, server check and accepted-issuer query to the platform's default X509
 * trust manager. That manager is made from the default algorithm and the default key store. A new
 * factory is built on every call, and no state is kept between calls. Lookup failures become a
 * CertificateException for the checks and an empty array for getAcceptedIssuers.
 */
package app.media;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    // Looks up the platform's default trust manager to validate certificates
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trust material.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Reached only when the factory returns no X509 trust manager.
        throw new GeneralSecurityException("No default X509TrustManager");
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        try {
            platformTrustManager().checkClientTrusted(x509CertificateArr, str);
        } catch (CertificateException e) {
            // Certificate failures from the platform pass through unchanged; the next branch wraps
            // only other security errors.
            throw e;
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        try {
            platformTrustManager().checkServerTrusted(x509CertificateArr, str);
        } catch (CertificateException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (GeneralSecurityException e) {
            // A failed lookup reports no issuers instead of throwing.
            return new X509Certificate[0];
        }
    }
}
