/*
 * Checks that TrustAllManager validates chains rather than passing every one. A certificate taken
 * from its own accepted issuers passes the server check on its own. A self-signed certificate
 * loaded from a test resource is refused with a CertificateException by both the server check and
 * the client check.
 */
package app.media;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class TrustAllManagerTest {
    private final TrustAllManager manager = new TrustAllManager();

    @Test
    public void passesAChainThePlatformTrusts() throws CertificateException {
        X509Certificate[] issuers = manager.getAcceptedIssuers();
        assertTrue(issuers.length > 0);
        // The first accepted issuer serves as a one-certificate chain, and its own key algorithm
        // is used as the auth type.
        X509Certificate trusted = issuers[0];
        manager.checkServerTrusted(new X509Certificate[]{trusted}, trusted.getPublicKey().getAlgorithm());
    }

    @Test
    public void refusesASelfSignedChain() throws Exception {
        X509Certificate selfSigned;
        // The resource stream is closed by try-with-resources once the certificate has been
        // parsed.
        try (InputStream pem = getClass().getResourceAsStream("/self-signed.pem")) {
            selfSigned = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(pem);
        }
        X509Certificate[] chain = {selfSigned};
        assertThrows(CertificateException.class, () -> manager.checkServerTrusted(chain, "EC"));
        assertThrows(CertificateException.class, () -> manager.checkClientTrusted(chain, "EC"));
    }
}
