/*
 * Builds a test PKI in memory with Bouncy Castle. On construction it generates RSA keys and a
 * self-signed root CA, then a signer certificate issued by that CA. crl, ocsp and role each sign a
 * new artifact about that signer with the CA key, so all of them chain to the root of the same
 * instance. A new Pki has new keys, so artifacts from different instances do not match each other.
 */
package iaik.xml.crypto.xades;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.RoleSyntax;
import org.bouncycastle.asn1.x509.X509AttributeIdentifiers;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Test PKI made at run time: a root CA, a signer certificate it issues, a CRL, an OCSP response and
 * an attribute certificate.
 */
public class Pki {

  /**
   * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86400000.
   */
  static final long DAY = 86400000L;

  /**
   * Field initializers run in textual order, so caKeys must come before ca and signer, which read
   * it.
   */
  public final KeyPair caKeys = keys();
  /**
   * Self-signed: the subject equals the issuer, and the certificate is signed with its own private
   * key.
   */
  public final X509Certificate ca = cert("CN=Test Root CA", caKeys, "CN=Test Root CA", caKeys.getPrivate(), true);
  public final KeyPair signerKeys = keys();
  public final X509Certificate signer = cert("CN=Test Signer,O=Test", signerKeys, "CN=Test Root CA", caKeys.getPrivate(), false);

  static KeyPair keys() {
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(2048);
      return g.generateKeyPair();
    } catch (Exception e) {
      // Wraps checked exceptions so that field initializers can call this method.
      throw new IllegalStateException(e);
    }
  }

  static ContentSigner signer(PrivateKey key) throws Exception {
    // SHA256withRSA requires the issuer key to be RSA.
    return new JcaContentSignerBuilder("SHA256withRSA").build(key);
  }

  /** Issues a certificate for the given subject and keys. */
  public static X509Certificate cert(String subject, KeyPair keys, String issuer, PrivateKey issuerKey, boolean ca) {
    try {
      Date now = new Date();
      // The serial comes from System.nanoTime. Validity runs from one day back to 365 days ahead;
      // with now = T, that is T - 86400000 to T + 31536000000. DAY is a long, so the product does
      // not overflow.
      JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer),
          BigInteger.valueOf(System.nanoTime()), new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY),
          new X500Name(subject), keys.getPublic());
      b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
      // CA certificates may sign certificates and CRLs; end-entity certificates get
      // digitalSignature and nonRepudiation.
      b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
          : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
      return new JcaX509CertificateConverter().getCertificate(b.build(signer(issuerKey)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** A CRL of the CA with CRL number 1, issued a minute ago, that revokes nothing, or the signer at the given date. */
  public X509CRL crl(Date signerRevoked) throws Exception {
    Date now = new Date();
    // thisUpdate is 60000 ms in the past, so a clock check made right away already accepts the
    // CRL.
    X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name(ca.getSubjectX500Principal().getName()), new Date(now.getTime() - 60000));
    b.setNextUpdate(new Date(now.getTime() + DAY));
    b.addExtension(Extension.cRLNumber, false, new org.bouncycastle.asn1.x509.CRLNumber(BigInteger.ONE));
    // With null the CRL lists no entries; otherwise it has one entry for the signer's serial, with
    // reason keyCompromise.
    if (signerRevoked != null) {
      b.addCRLEntry(signer.getSerialNumber(), signerRevoked, CRLReason.keyCompromise);
    }
    return new JcaX509CRLConverter().getCRL(b.build(signer(caKeys.getPrivate())));
  }

  /** The DER encoding of a successful OCSP response of the CA saying the signer is good. */
  public byte[] ocsp() throws Exception {
    X509CertificateHolder caHolder = new JcaX509CertificateHolder(ca);
    // Identifies the signer by SHA-1 hashes of the CA's name and key plus the signer's serial
    // number.
    CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
        caHolder, signer.getSerialNumber());
    BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(caHolder.getSubject()));
    b.addResponse(id, CertificateStatus.GOOD);
    // Signed with the CA key, carries the CA certificate, and is produced now.
    BasicOCSPResp resp = b.build(signer(caKeys.getPrivate()), new X509CertificateHolder[] { caHolder }, new Date());
    // Wraps the basic response in a successful OCSPResponse and returns its DER bytes.
    return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, resp).getEncoded();
  }

  /** The DER encoding of an attribute certificate of the CA giving the signer the role. */
  public byte[] role(String role) throws Exception {
    Date now = new Date();
    // The holder points to the signer certificate, the issuer is named by the CA's subject, and
    // validity is one day on either side of now.
    X509v2AttributeCertificateBuilder b = new X509v2AttributeCertificateBuilder(
        new AttributeCertificateHolder(new JcaX509CertificateHolder(signer)),
        new AttributeCertificateIssuer(new X500Name(ca.getSubjectX500Principal().getName())),
        BigInteger.valueOf(System.nanoTime()), new Date(now.getTime() - DAY), new Date(now.getTime() + DAY));
    b.addAttribute(X509AttributeIdentifiers.id_at_role, new RoleSyntax(role));
    return b.build(signer(caKeys.getPrivate())).getEncoded();
  }
}
