// Stand-in for IAIK-JCE iaik.x509.attr.Holder: delegates to BouncyCastle's AttributeCertificateHolder.
package iaik.x509.attr;

import iaik.x509.X509Certificate;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.X509CertificateHolder;

public class Holder {
    private final AttributeCertificateHolder holder_;

    public Holder(AttributeCertificateHolder holder) { holder_ = holder; }

    /** Tells whether this holder names the given certificate. */
    public boolean identifiesCert(X509Certificate certificate) {
        try {
            return holder_.match(new X509CertificateHolder(certificate.getEncoded()));
        } catch (Exception e) {
            return false;
        }
    }
}
