// Stand-in for IAIK-JCE iaik.x509.attr.AttributeCertificate: delegates to BouncyCastle's X509AttributeCertificateHolder.
package iaik.x509.attr;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.Date;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509AttributeCertificateHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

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

    /** Tells whether the issuer names the subject of the given certificate. */
    public boolean isIssuedBy(iaik.x509.X509Certificate certificate) {
        try {
            return ac_.getIssuer().match(new X509CertificateHolder(certificate.getEncoded()));
        } catch (Exception e) {
            return false;
        }
    }

    /** Verifies the signature with the given public key of the issuer. */
    public void verify(PublicKey key) throws CertificateException, SignatureException {
        try {
            if (!ac_.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key))) {
                throw new SignatureException("Attribute certificate signature does not verify");
            }
        } catch (OperatorCreationException | CertException e) {
            throw new CertificateException(e.getMessage());
        }
    }
}
