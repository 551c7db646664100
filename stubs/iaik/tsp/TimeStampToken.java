// Stand-in for IAIK-TSP iaik.tsp.TimeStampToken: delegates to BouncyCastle's TimeStampToken, verifying via JCA.
package iaik.tsp;

import iaik.asn1.CodingException;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

public class TimeStampToken {
    private final org.bouncycastle.tsp.TimeStampToken token_;
    private final X509Certificate[] certs_;
    private final X509Certificate signingCert_;

    /** Wraps the token, parsing its certificates now: damaged ones give a CodingException. */
    public TimeStampToken(org.bouncycastle.tsp.TimeStampToken token) throws CodingException {
        token_ = token;
        try {
            certs_ = toCerts(token.getCertificates().getMatches(null));
            X509Certificate[] signer = toCerts(token.getCertificates().getMatches(token.getSID()));
            signingCert_ = signer.length == 0 ? null : signer[0];
        } catch (Exception e) {
            throw new CodingException("Invalid certificate in the time-stamp token: " + e.getMessage());
        }
    }

    public TimeStampToken(byte[] encoded) throws CMSParsingException, CodingException {
        this(parse(encoded));
    }

    private static org.bouncycastle.tsp.TimeStampToken parse(byte[] encoded) throws CMSParsingException, CodingException {
        try {
            return new org.bouncycastle.tsp.TimeStampToken(new CMSSignedData(encoded));
        } catch (org.bouncycastle.cms.CMSException e) {
            throw new CMSParsingException(e.getMessage());
        } catch (Exception e) {
            throw new CodingException(e.getMessage());
        }
    }

    /** Returns the certificate of the signer, if the token carries it, else null. */
    public X509Certificate getSigningCertificate() { return signingCert_; }

    public X509Certificate[] getCertificates() { return certs_.clone(); }

    private static X509Certificate[] toCerts(Collection holders) throws Exception {
        List<X509Certificate> certs = new ArrayList<>();
        for (Object h : holders) certs.add(new iaik.x509.X509Certificate(((X509CertificateHolder) h).getEncoded()));
        return certs.toArray(new X509Certificate[0]);
    }

    /** Verifies the signature and the TSA certificate's use (BouncyCastle's TimeStampToken.validate). */
    public void verifyTimeStampToken(X509Certificate tsaCertificate) throws TspVerificationException {
        try {
            token_.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCertificate));
        } catch (Exception e) {
            throw new TspVerificationException(e.getMessage());
        }
    }

    public byte[] getEncoded() throws CMSException {
        try {
            return token_.getEncoded();
        } catch (IOException e) {
            throw new CMSException(e.getMessage());
        }
    }

    public TSTInfo getTSTInfo() { return new TSTInfo(token_.getTimeStampInfo()); }
}
