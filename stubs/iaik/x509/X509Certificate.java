// Stand-in for IAIK-JCE iaik.x509.X509Certificate: delegates to the JDK's parsed certificate.
package iaik.x509;

import iaik.asn1.structures.Name;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.*;
import java.util.Date;
import java.util.Set;
import javax.security.auth.x500.X500Principal;

public class X509Certificate extends java.security.cert.X509Certificate {
    private final java.security.cert.X509Certificate cert_;

    public X509Certificate(byte[] encoded) throws CertificateException {
        cert_ = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(encoded));
    }

    public X509Certificate(InputStream in) throws CertificateException, IOException {
        cert_ = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    /** Returns the MD5 fingerprint of the DER encoding. */
    public byte[] getFingerprint() {
        try {
            return getFingerprint("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the hash of the DER encoding with the given digest algorithm. */
    public byte[] getFingerprint(String digestAlgorithm) throws NoSuchAlgorithmException {
        try {
            return MessageDigest.getInstance(digestAlgorithm).digest(getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Principal getIssuerDN() { return new Name(cert_.getIssuerX500Principal()); }
    public Principal getSubjectDN() { return new Name(cert_.getSubjectX500Principal()); }
    public X500Principal getIssuerX500Principal() { return cert_.getIssuerX500Principal(); }
    public X500Principal getSubjectX500Principal() { return cert_.getSubjectX500Principal(); }
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException { cert_.checkValidity(); }
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException { cert_.checkValidity(date); }
    public int getVersion() { return cert_.getVersion(); }
    public BigInteger getSerialNumber() { return cert_.getSerialNumber(); }
    public Date getNotBefore() { return cert_.getNotBefore(); }
    public Date getNotAfter() { return cert_.getNotAfter(); }
    public byte[] getTBSCertificate() throws CertificateEncodingException { return cert_.getTBSCertificate(); }
    public byte[] getSignature() { return cert_.getSignature(); }
    public String getSigAlgName() { return cert_.getSigAlgName(); }
    public String getSigAlgOID() { return cert_.getSigAlgOID(); }
    public byte[] getSigAlgParams() { return cert_.getSigAlgParams(); }
    public boolean[] getIssuerUniqueID() { return cert_.getIssuerUniqueID(); }
    public boolean[] getSubjectUniqueID() { return cert_.getSubjectUniqueID(); }
    public boolean[] getKeyUsage() { return cert_.getKeyUsage(); }
    public int getBasicConstraints() { return cert_.getBasicConstraints(); }
    public byte[] getEncoded() throws CertificateEncodingException { return cert_.getEncoded(); }
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException { cert_.verify(key); }
    public void verify(PublicKey key, String provider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException { cert_.verify(key, provider); }
    public String toString() { return cert_.toString(); }
    public PublicKey getPublicKey() { return cert_.getPublicKey(); }
    public boolean hasUnsupportedCriticalExtension() { return cert_.hasUnsupportedCriticalExtension(); }
    public Set<String> getCriticalExtensionOIDs() { return cert_.getCriticalExtensionOIDs(); }
    public Set<String> getNonCriticalExtensionOIDs() { return cert_.getNonCriticalExtensionOIDs(); }
    public byte[] getExtensionValue(String oid) { return cert_.getExtensionValue(oid); }
}
