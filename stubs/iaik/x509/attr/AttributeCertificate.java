// Stand-in for IAIK-JCE iaik.x509.attr.AttributeCertificate: delegates to BouncyCastle's X509AttributeCertificateHolder.
package iaik.x509.attr;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.Date;
import org.bouncycastle.cert.X509AttributeCertificateHolder;

public class AttributeCertificate {
    private final X509AttributeCertificateHolder ac_;

    public AttributeCertificate(byte[] encoded) throws CertificateException {
        try {
            ac_ = new X509AttributeCertificateHolder(encoded);
        } catch (IOException e) {
            throw new CertificateException(e.getMessage());
        }
    }

    public AttributeCertificate(InputStream in) throws CertificateException, IOException { this(in.readAllBytes()); }

    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            return ac_.getEncoded();
        } catch (IOException e) {
            throw new CertificateEncodingException(e.getMessage());
        }
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        if (date.after(ac_.getNotAfter())) throw new CertificateExpiredException("Attribute certificate expired");
        if (date.before(ac_.getNotBefore())) throw new CertificateNotYetValidException("Attribute certificate not yet valid");
    }

    public int getVersion() { return ac_.getVersion(); }

    /** Returns the issuer's names. */
    public Object getIssuer() { return Arrays.asList(ac_.getIssuer().getNames()); }

    public Holder getHolder() { return new Holder(ac_.getHolder()); }
}
