// Stand-in for iSaSiLk iaik.security.ssl.KeyAndCert: a client certificate chain and its private key.
package iaik.security.ssl;

import iaik.x509.X509Certificate;
import java.security.PrivateKey;

public class KeyAndCert {
    final X509Certificate[] chain_;
    final PrivateKey key_;

    public KeyAndCert(X509Certificate[] chain, PrivateKey key) { chain_ = chain; key_ = key; }
}
