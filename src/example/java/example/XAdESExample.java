/*
 * Builds a fresh RSA key and a one-day self-signed certificate, then signs a small DOM document
 * with an enveloped XAdES signature whose signed properties carry SigningTime and
 * SigningCertificateV2. It then asks the time-stamp authority at the host and port given in args
 * for a signature time stamp and adds it as an unsigned property. The result is serialized,
 * printed and parsed back. Validation then runs twice: an XMLDSig core check against the generated
 * public key, and a check by the T form. The Ids "SignedProperties-1", "KeyInfo-1" and
 * "Signature-1" must match the reference URIs and the Target set below.
 */
package example;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.CertIDV2;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.QualifyingPropertiesFactory;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.form.T;
import iaik.xml.crypto.xades.form.XAdESFormValidationResult;
import iaik.xml.crypto.xades.impl.TCPTSPTimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Signs a small document as XAdES-BES, extends it to XAdES-T with a time stamp from the given
 * time-stamp authority, prints it, reads it again and prints whether it validates, and as XAdES-T.
 * Arguments: TSA host and port.
 */
public class XAdESExample {

  /**
   * args[0] is the TSA host and args[1] its port; both factories are taken from the same provider
   * instance with the "DOM" mechanism.
   */
  public static void main(String[] args) throws Exception {
    XSecProvider provider = new XSecProvider();
    XMLSignatureFactory sfac = XMLSignatureFactory.getInstance("DOM", provider);
    QualifyingPropertiesFactory qfac = QualifyingPropertiesFactory.getInstance("DOM", provider);

    // a key and a self-signed certificate
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    // The 2048-bit RSA key serves both the certificate signature (SHA256withRSA) and the XML
    // signature method (RSA_SHA256).
    kpg.initialize(2048);
    KeyPair keys = kpg.generateKeyPair();
    Date now = new Date();
    // Issuer and subject are the same name and the certificate is signed with its own private key,
    // so it is self-signed. It is valid from now for 86400000 ms (24 × 60 × 60 × 1000, one day)
    // with serial number 1.
    X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
        new X500Name("CN=Example Signer"), BigInteger.ONE, now, new Date(now.getTime() + 86400000L),
        new X500Name("CN=Example Signer"), keys.getPublic()).build(
        new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness lets the reparsed document answer getElementsByTagNameNS for the
    // ds:Signature element.
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder().newDocument();
    // The root has no namespace; the signature is later marshalled as its child.
    Element root = doc.createElementNS(null, "Document");
    root.appendChild(doc.createTextNode("Hello XAdES"));
    doc.appendChild(root);

    // the signed properties: SigningTime and SigningCertificateV2
    DigestMethod sha256 = sfac.newDigestMethod(DigestMethod.SHA256, null);
    // The CertIDV2 holds the SHA-256 digest of the signing certificate.
    CertIDV2 certID = qfac.newCertIDV2(null, cert, sha256, false);
    SignedSignatureProperties ssp = qfac.newSignedSignatureProperties(qfac.newSigningTime(),
        qfac.newSigningCertificateV2(Collections.singletonList(certID)), null, null, null, null);
    // This Id must equal the fragment of spRef below, or that reference cannot be resolved when
    // signing.
    SignedProperties sp = qfac.newSignedProperties(ssp, null, "SignedProperties-1");
    // The Target points at the Id "Signature-1" given to the signature in newXMLSignature.
    QualifyingProperties qp = qfac.newQualifyingProperties(sp, "#Signature-1", null);

    // The same exclusive canonicalization is reused for the signature time stamp.
    CanonicalizationMethod c14n = sfac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
        (C14NMethodParameterSpec) null);
    // The empty URI covers the whole document; the enveloped transform drops the Signature element
    // from the digest, which is needed because the signature sits inside root.
    Reference docRef = sfac.newReference("", sha256, Collections.singletonList(
        sfac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
    // The type URI marks this reference as the one covering the SignedProperties.
    Reference spRef = sfac.newReference("#SignedProperties-1", sha256, null,
        "http://uri.etsi.org/01903#SignedProperties", null);
    // the KeyInfo is signed too, as the signing certificate is given by SigningCertificateV2
    Reference keyInfoRef = sfac.newReference("#KeyInfo-1", sha256);
    // Signing computes a digest for each of these three references.
    SignedInfo si = sfac.newSignedInfo(c14n, sfac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
        List.of(docRef, spRef, keyInfoRef));
    KeyInfoFactory kif = sfac.getKeyInfoFactory();
    // The ds:Object carries the QualifyingProperties; the cast relies on this provider's factory
    // returning an XAdESSignature.
    XAdESSignature signature = (XAdESSignature) sfac.newXMLSignature(si,
        kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))), "KeyInfo-1"),
        Collections.singletonList(sfac.newXMLObject(Collections.singletonList(qp), null, null, null)),
        "Signature-1", null);
    // Signing appends the signature under root, so the document must already hold its content.
    signature.sign(new DOMSignContext(keys.getPrivate(), root));

    // extend to XAdES-T
    DOMExtensionContext extendContext = new DOMExtensionContext();
    // The extension looks up the TimeStampProcessor by its class name; Integer.parseInt throws
    // NumberFormatException if the port is not a number.
    extendContext.put(TimeStampProcessor.class.getName(),
        new TCPTSPTimeStampProcessor(args[0], Integer.parseInt(args[1])));
    // The time stamp is requested here; as an unsigned property it does not change the signature
    // value.
    signature.appendSignatureTimeStamp(qfac.newSignatureTimeStamp(c14n, "SignatureTimeStamp-1", null),
        extendContext);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    // Prints the serialized bytes via ByteArrayOutputStream.toString, which uses the platform's
    // default charset.
    System.out.println(out);

    // read it again and validate it
    Document read = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    Element sigElement = (Element) read.getElementsByTagNameNS(javax.xml.crypto.dsig.XMLSignature.XMLNS,
        "Signature").item(0);
    // The key is given directly, so KeyInfo is not used to find the verification key.
    DOMValidateContext validateContext = new DOMValidateContext(keys.getPublic(), sigElement);
    XAdESSignature readSignature = (XAdESSignature) sfac.unmarshalXMLSignature(validateContext);
    System.out.println("valid: " + readSignature.validate(validateContext));

    // validate it as XAdES-T, trusting the signer's certificate and, for this example only, the TSA
    // certificate that the time-stamp token carries
    X509Certificate tsaCert = ((XAdESTimeStamp) readSignature.getQualifyingProperties().getUnsignedProperties()
        .getUnsignedSignatureProperties().getSignatureTimeStamps().get(0)).getTimeStampToken().getTSACertificate();
    // The path validator is seeded with the signer certificate and the TSA certificate taken from
    // the first signature time stamp.
    T form = new T(new XAdESCertificatePathValidator(new X509Certificate[] { cert, tsaCert }));
    // The outcome is read below through getResult.
    form.validate(readSignature, validateContext);
    XAdESFormValidationResult result = form.getResult();
    System.out.println("XAdES-T: " + result.getResultCode() + " " + result.getFailReason());
  }
}
