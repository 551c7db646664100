// Stand-in for IAIK-JCE iaik.x509.X509CRL: delegates to the JDK's parsed CRL, CRL number read with BouncyCastle.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.CRLNumber;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

public class X509CRL extends java.security.cert.X509CRL {
    private final java.security.cert.X509CRL crl_;

    public X509CRL(byte[] encoded) throws CRLException {
        try {
            crl_ = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(encoded));
        } catch (CertificateException e) {
            throw new CRLException(e.getMessage());
        }
    }

    /** Returns the extension with the given OID (only CRLNumber is known), or null if absent. */
    public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
        byte[] value = crl_.getExtensionValue(oid.getID());
        // Only a CRL number is decoded into an extension object here, so any other extension gives
        // null even when the CRL carries it, unlike IAIK-JCE, which also returns objects for the
        // other extensions it knows.
        if (value == null || !CRLNumber.oid.equals(oid)) {
            return null;
        }
        try {
            return new CRLNumber(ASN1Integer.getInstance(JcaX509ExtensionUtils.parseExtensionValue(value)).getValue());
        } catch (IOException | IllegalArgumentException e) {
            throw new X509ExtensionInitException(e.getMessage());
        }
    }

    public Principal getIssuerDN() { return new Name(crl_.getIssuerX500Principal()); }
    public X500Principal getIssuerX500Principal() { return crl_.getIssuerX500Principal(); }
    public byte[] getEncoded() throws CRLException { return crl_.getEncoded(); }
    public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException { crl_.verify(key); }
    public void verify(PublicKey key, String provider) throws CRLException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException { crl_.verify(key, provider); }
    public int getVersion() { return crl_.getVersion(); }
    public Date getThisUpdate() { return crl_.getThisUpdate(); }
    public Date getNextUpdate() { return crl_.getNextUpdate(); }
    public X509CRLEntry getRevokedCertificate(BigInteger serial) { return crl_.getRevokedCertificate(serial); }
    public Set<? extends X509CRLEntry> getRevokedCertificates() { return crl_.getRevokedCertificates(); }
    public byte[] getTBSCertList() throws CRLException { return crl_.getTBSCertList(); }
    public byte[] getSignature() { return crl_.getSignature(); }
    public String getSigAlgName() { return crl_.getSigAlgName(); }
    public String getSigAlgOID() { return crl_.getSigAlgOID(); }
    public byte[] getSigAlgParams() { return crl_.getSigAlgParams(); }
    public String toString() { return crl_.toString(); }
    public boolean isRevoked(Certificate cert) { return crl_.isRevoked(cert); }
    public boolean hasUnsupportedCriticalExtension() { return crl_.hasUnsupportedCriticalExtension(); }
    public Set<String> getCriticalExtensionOIDs() { return crl_.getCriticalExtensionOIDs(); }
    public Set<String> getNonCriticalExtensionOIDs() { return crl_.getNonCriticalExtensionOIDs(); }
    public byte[] getExtensionValue(String oid) { return crl_.getExtensionValue(oid); }
}
