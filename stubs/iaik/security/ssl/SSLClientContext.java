// Stand-in for iSaSiLk iaik.security.ssl.SSLClientContext: builds a JSSE SSLContext from the trusted certificates and client key.
package iaik.security.ssl;

import iaik.x509.X509Certificate;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLClientContext {
    private final List<KeyAndCert> credentials_ = new ArrayList<>();
    private final List<X509Certificate> trusted_ = new ArrayList<>();

    public void addClientCredentials(KeyAndCert keyAndCert) { credentials_.add(keyAndCert); }

    public void addTrustedCertificate(X509Certificate certificate) { trusted_.add(certificate); }

    /** Returns a TLS context trusting the added certificates (the JDK's defaults if none) with the added client keys. */
    public SSLContext getSSLContext() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12"), trust = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            trust.load(null, null);
            for (int i = 0; i < credentials_.size(); i++) {
                keys.setKeyEntry("key" + i, credentials_.get(i).key_, new char[0], credentials_.get(i).chain_);
            }
            for (int i = 0; i < trusted_.size(); i++) trust.setCertificateEntry("cert" + i, trusted_.get(i));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, new char[0]);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted_.isEmpty() ? null : trust);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS: " + e.getMessage(), e);
        }
    }
}
