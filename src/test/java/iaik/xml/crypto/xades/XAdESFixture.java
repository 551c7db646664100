/*
 * Builds and round-trips enveloped XAdES signatures for the tests through the JSR 105 API, backed
 * by the library's provider. sign assembles a SignedInfo with two references: the whole document
 * with the enveloped transform, and the SignedProperties by Id. It adds a KeyInfo with the signer
 * and CA certificates and a ds:Object holding the QualifyingProperties. unmarshal finds the first
 * ds:Signature and writes the validate context into a caller-supplied one-element array, so tests
 * get both the signature and its context. One local time-stamp server is started lazily and shared
 * by every processor and extension context built here.
 */
package iaik.xml.crypto.xades;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.impl.TCPTSPTimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tsa.TimeStampServer;

/**
 * Makes XAdES signatures for the tests, the way a caller of the library does.
 */
public class XAdESFixture {

  /**
   * One provider instance backs both factories, so signature objects and qualifying properties
   * come from the same implementation; the casts to XAdESSignature in sign and unmarshal rely on
   * this.
   */
  public static final XSecProvider PROVIDER = new XSecProvider();
  public static final XMLSignatureFactory SFAC = XMLSignatureFactory.getInstance("DOM", PROVIDER);
  public static final QualifyingPropertiesFactory QFAC = QualifyingPropertiesFactory.getInstance("DOM", PROVIDER);
  /**
   * Shared test keys and certificates: signer and ca fill KeyInfo and CertIDs, and signerKeys
   * signs here and selects the verifying key in unmarshal.
   */
  public static final Pki PKI = new Pki();
  /**
   * Set on the first call of tsa() and kept from then on; nothing here closes it.
   */
  private static TimeStampServer tsa;

  public static DigestMethod sha256() throws Exception {
    return SFAC.newDigestMethod(DigestMethod.SHA256, null);
  }

  public static CanonicalizationMethod c14n() throws Exception {
    // Exclusive canonicalization with no prefix list; the cast selects the overload taking
    // C14NMethodParameterSpec, since a bare null would match two overloads.
    return SFAC.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null);
  }

  /** The time-stamp authority stand-in, started once. */
  public static synchronized TimeStampServer tsa() throws Exception {
    // The method is synchronized, so the null check and creation happen once even when tests call
    // it in parallel.
    if (tsa == null) {
      // Port 0 lets the system choose a free port, read back through getPort(); the false flag
      // matches the plain TCP case in TimeStampProcessorTest.
      tsa = new TimeStampServer("127.0.0.1", 0, false);
    }
    return tsa;
  }

  public static TimeStampProcessor timeStampProcessor() throws Exception {
    // Each call makes a new TCP processor aimed at the shared server's loopback port, starting the
    // server first if needed.
    return new TCPTSPTimeStampProcessor("127.0.0.1", tsa().getPort());
  }

  /** A context to extend signatures with, carrying a time-stamp processor. */
  public static DOMExtensionContext extendContext() throws Exception {
    DOMExtensionContext context = new DOMExtensionContext();
    // The processor is stored under the interface's class name, the same key sign puts in a
    // DOMSignContext, so the extension code finds it by that name.
    context.put(TimeStampProcessor.class.getName(), timeStampProcessor());
    return context;
  }

  /** Signed signature properties with SigningTime and SigningCertificateV2 of the test signer. */
  public static SignedSignatureProperties basicProperties() throws Exception {
    return basicProperties(null);
  }

  /** The same with the given SignaturePolicyIdentifier. */
  public static SignedSignatureProperties basicProperties(SignaturePolicyIdentifier policy) throws Exception {
    // The single CertIDV2 has no URI and digests the signer certificate with SHA-256; the last
    // three signed signature properties are passed as null.
    return QFAC.newSignedSignatureProperties(QFAC.newSigningTime(), QFAC.newSigningCertificateV2(
        Collections.singletonList(QFAC.newCertIDV2(null, PKI.signer, sha256(), true))), policy, null, null, null);
  }

  /** A document &lt;Document&gt;&lt;Data Id="data"&gt;...&lt;/Data&gt;&lt;/Document&gt;. */
  public static Document newDocument() throws Exception {
    return parse("<Document><Data Id=\"data\">Hello XAdES</Data></Document>");
  }

  /**
   * Signs the document enveloped (reference "ref-doc") with the given properties; the signature
   * has Id "Signature-1" and its SignedProperties Id "SignedProperties-1".
   */
  public static XAdESSignature sign(Document doc, SignedSignatureProperties ssp, SignedDataObjectProperties sdop,
      TimeStampProcessor processor) throws Exception {
    // The target "#Signature-1" must equal the signature Id given to newXMLSignature, and
    // "SignedProperties-1" must equal the second reference's fragment, or that reference cannot be
    // resolved.
    QualifyingProperties qp = QFAC.newQualifyingProperties(QFAC.newSignedProperties(ssp, sdop, "SignedProperties-1"),
        "#Signature-1", null);
    List refs = new ArrayList();
    // The empty URI selects the whole document; the enveloped transform removes this signature
    // before digesting, so appending the signature later does not change this digest.
    refs.add(SFAC.newReference("", sha256(),
        Collections.singletonList(SFAC.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, "ref-doc"));
    // The XAdES SignedProperties Type URI marks this reference as the one covering the signed
    // properties.
    refs.add(SFAC.newReference("#SignedProperties-1", sha256(), null, "http://uri.etsi.org/01903#SignedProperties", null));
    KeyInfoFactory kif = SFAC.getKeyInfoFactory();
    // KeyInfo lists the signer certificate and then the CA, giving a validator the chain; the
    // ds:Object carries the QualifyingProperties that the second reference points at.
    XMLSignature signature = SFAC.newXMLSignature(
        SFAC.newSignedInfo(c14n(), SFAC.newSignatureMethod(SignatureMethod.RSA_SHA256, null), refs),
        kif.newKeyInfo(Collections.singletonList(kif.newX509Data(List.of(PKI.signer, PKI.ca)))),
        Collections.singletonList(SFAC.newXMLObject(Collections.singletonList(qp), null, null, null)),
        "Signature-1", null);
    // The signature is appended under the root element, which is why the document reference needs
    // the enveloped transform; the private key pairs with the public key unmarshal selects.
    DOMSignContext context = new DOMSignContext(PKI.signerKeys.getPrivate(), doc.getDocumentElement());
    // With a null processor, nothing is put in the context and signing runs without one; tests
    // that add time stamps do so later through extendContext.
    if (processor != null) {
      context.put(TimeStampProcessor.class.getName(), processor);
    }
    signature.sign(context);
    return (XAdESSignature) signature;
  }

  /** Unmarshals the signature of the document; the context is the one to validate it with. */
  public static XAdESSignature unmarshal(Document doc, DOMValidateContext[] context) throws Exception {
    // Takes the first ds:Signature in document order; if there is none, item(0) gives null and
    // DOMValidateContext rejects the null node with a NullPointerException.
    Element sig = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
    // The array acts as an out-parameter: the caller gets back the context, with a selector for
    // the signer's public key, to validate with after unmarshalling.
    context[0] = new DOMValidateContext(KeySelector.singletonKeySelector(PKI.signerKeys.getPublic()), sig);
    return (XAdESSignature) SFAC.unmarshalXMLSignature(context[0]);
  }

  public static String serialize(Document doc) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // An identity transformer writes the DOM out as it stands; parsing the text again gives tests
    // a copy detached from the signature objects that built it.
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    // Decoded as UTF-8, the default output encoding of the identity transformer for XML.
    return out.toString("UTF-8");
  }

  public static Document parse(String xml) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness is required for getElementsByTagNameNS in unmarshal and for the
    // signature code to recognise ds and XAdES elements.
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
  }
}
