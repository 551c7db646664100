/*
 * Checks that an already signed XAdES signature can be extended with unsigned properties:
 * validation values, archive time stamps with their time-stamp validation data, a signature policy
 * store, renewed digests and an unsigned data-object property. Each test signs a signature or
 * unmarshals one, calls an append method with an extension context, and then uses reread to
 * serialize, parse, unmarshal and validate the result before inspecting the unsigned signature
 * properties. The one-element DOMValidateContext arrays carry the context that unmarshal fills in
 * back to the test, so time stamps read later can be validated against that same context.
 */
package iaik.xml.crypto.xades.impl.dom;

import static iaik.xml.crypto.xades.XAdESFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.RecomputedDigestValue;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SignaturePolicyStore;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedPropertiesImpl;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class ExtendSignatureValuesTest {

  /**
   * The bytes come from the platform default charset, which does not matter here because the same
   * array is served for signing and hashed in the renewed-digest assertion.
   */
  static final byte[] DETACHED = "detached data".getBytes();
  /** Serves DETACHED for "http://example.org/detached", the factory's dereferencer for other URIs. */
  static final URIDereferencer DEREFERENCER = (ref, ctx) -> "http://example.org/detached".equals(ref.getURI())
      ? new OctetStreamData(new ByteArrayInputStream(DETACHED)) : SFAC.getURIDereferencer().dereference(ref, ctx);

  /**
   * JUnit 5 creates a new instance for each test method by default, so every test gets its own CRL
   * and OCSP response from PKI.
   */
  final X509CRL crl;
  final byte[] ocsp;

  ExtendSignatureValuesTest() throws Exception {
    crl = PKI.crl(null);
    ocsp = PKI.ocsp();
  }

  /** Unmarshals the signature of the document and checks that it validates; ctx[0] gets its context. */
  static XAdESSignature validated(Document doc, DOMValidateContext[] ctx) throws Exception {
    // Relies on unmarshal storing the validate context it built in ctx[0], which the next line and
    // later callers read.
    XAdESSignature signature = unmarshal(doc, ctx);
    assertTrue(signature.validate(ctx[0]));
    return signature;
  }

  /** Serializes the document, reads its signature back and returns its unsigned signature properties. */
  static UnsignedSignatureProperties reread(Document doc, DOMValidateContext[] ctx) throws Exception {
    // Going through serialize and parse means appended properties are checked as they appear in
    // the XML, not as in-memory objects; ctx[0] is overwritten with the new context.
    return validated(parse(serialize(doc)), ctx).getQualifyingProperties().getUnsignedProperties()
        .getUnsignedSignatureProperties();
  }

  CertificateValues certificateValues() {
    // Each call builds new property objects holding only PKI.ca, so the two appends in
    // appendsValidationValues do not share instances.
    return QFAC.newCertificateValues(List.of(QFAC.newEncapsulatedX509Certificate(PKI.ca, null, null)), null);
  }

  RevocationValues revocationValues() {
    // One CRL and one OCSP response, which the assertions later read back at index 0 of their
    // lists.
    return QFAC.newRevocationValues(List.of(QFAC.newEncapsulatedCRLValue(crl, null, null)),
        List.of(QFAC.newEncapsulatedOCSPValue(ocsp, null, null)), null, null);
  }

  @Test
  void appendsValidationValues() throws Exception {
    Document signed = newDocument();
    XAdESSignature signature = sign(signed, basicProperties(), null, null);
    // The parsed copy is an independent document, so appending to the original does not affect it.
    Document read = parse(serialize(signed));
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    XAdESSignature unmarshalled = validated(read, ctx);
    signature.appendValidationValues(certificateValues(), revocationValues(), null, null, extendContext());
    unmarshalled.appendValidationValues(certificateValues(), revocationValues(), null, null, extendContext());
    for (Document doc : List.of(signed, read)) {
      UnsignedSignatureProperties usp = reread(doc, ctx);
      assertEquals(PKI.ca, ((EncapsulatedX509Certificate) usp.getCertificateValues().getCertificates().get(0))
          .getX509Certificate());
      RevocationValues rv = usp.getRevocationValues();
      // The CRL is compared by its encoded bytes, and the OCSP response byte for byte.
      assertArrayEquals(crl.getEncoded(), ((EncapsulatedCRLValue) rv.getCRLValues().get(0)).getCRL().getEncoded());
      assertArrayEquals(ocsp, ((EncapsulatedOCSPValue) rv.getOCSPValues().get(0)).getOCSPResponse());
    }
  }

  @Test
  void appendsArchiveTimeStampsAndTheirValidationData() throws Exception {
    Document doc = newDocument();
    XAdESSignature signature = sign(doc, basicProperties(), null, null);
    // A single extension context is shared by all four appends before the reparse.
    DOMExtensionContext ext = extendContext();
    signature.appendSignatureTimeStamp(QFAC.newSignatureTimeStamp(c14n(), "SigTS", null), ext);
    signature.appendValidationValues(certificateValues(), revocationValues(), null, null, ext);
    signature.appendArchiveTimeStamp(QFAC.newArchiveTimeStamp(c14n(), "ArchTS-141", null), ext);
    // The same TSA certificate list is passed as a plain list in the first validation data and
    // wrapped in CertificateValues in the second, exercising both factory overloads.
    List tsaCert = List.of(QFAC.newEncapsulatedX509Certificate(tsa().getCertificate(), null, null));
    signature.appendTimeStampValidationData(QFAC.newTimeStampValidationData(tsaCert, null, null, null, "TSVD-141",
        "#ArchTS-141"), ext);

    DOMValidateContext[] ctx = new DOMValidateContext[1];
    doc = parse(serialize(doc));
    // The second archive stamp is appended to an unmarshalled signature, not the in-memory one.
    signature = validated(doc, ctx);
    ext = extendContext();
    // The cast is needed to reach newArchiveTimeStamp132.
    signature.appendArchiveTimeStamp(((QualifyingPropertiesFactory) QFAC).newArchiveTimeStamp132(c14n(),
        "ArchTS-132", null), ext);
    signature.appendTimeStampValidationData(QFAC.newTimeStampValidationData(QFAC.newCertificateValues(tsaCert,
        null), null, "TSVD-132", "#ArchTS-132"), ext);

    UnsignedSignatureProperties usp = reread(doc, ctx);
    List archives = usp.getArchiveTimeStamps();
    assertEquals(2, archives.size());
    for (int i = 0; i < 2; i++) {
      XAdESTimeStamp ts = (XAdESTimeStamp) archives.get(i);
      // The stamp's Id is the failure message, so a failing assertion shows which stamp broke.
      assertTrue(ts.validate(ctx[0]), ts.getId());
      TimeStampValidationData data = usp.getTimestampValidationData(ts);
      assertEquals(i == 0 ? "TSVD-141" : "TSVD-132", data.getId());
      assertEquals("#" + ts.getId(), data.getURI());
      assertEquals(tsa().getCertificate(), ((EncapsulatedX509Certificate) data.getCertificateValues()
          .getCertificates().get(0)).getX509Certificate());
    }
    // The signature time stamp must still validate after the later properties have been appended.
    assertTrue(((XAdESTimeStamp) usp.getSignatureTimeStamps().get(0)).validate(ctx[0]));
  }

  /** Signs an enveloping signature whose ds:Object "manifest-id" holds a Manifest of one detached reference. */
  static XAdESSignature signManifest(Document doc) throws Exception {
    // The manifest's only reference points at the detached URI, which DEREFERENCER serves locally.
    Manifest manifest = SFAC.newManifest(List.of(SFAC.newReference("http://example.org/detached", sha256())),
        "manifest-id");
    List refs = List.of(SFAC.newReference("#manifest-id", sha256(), null, Manifest.TYPE, null),
        SFAC.newReference("#SignedProperties-1", sha256(), null, "http://uri.etsi.org/01903#SignedProperties", null));
    // The qualifying properties target "#Signature-1", which matches the signature Id passed as
    // the last argument.
    XMLSignature signature = SFAC.newXMLSignature(SFAC.newSignedInfo(c14n(), SFAC.newSignatureMethod(
        SignatureMethod.RSA_SHA256, null), refs), null, List.of(SFAC.newXMLObject(List.of(QFAC.newQualifyingProperties(
        QFAC.newSignedProperties(basicProperties(), null, "SignedProperties-1"), "#Signature-1", null)), null, null,
        null), SFAC.newXMLObject(List.of(manifest), null, null, null)), "Signature-1", null);
    DOMSignContext context = new DOMSignContext(PKI.signerKeys.getPrivate(), doc.getDocumentElement());
    // Without this dereferencer, the detached URI would go to the factory's dereferencer instead
    // of being answered with DETACHED.
    context.setURIDereferencer(DEREFERENCER);
    signature.sign(context);
    // The cast assumes SFAC produces XAdESSignature instances.
    return (XAdESSignature) signature;
  }

  @Test
  void appendsPolicyStoreRenewedDigestsAndUnsignedDataObjectProperty() throws Exception {
    byte[] policy = "the signature policy".getBytes();
    Document doc = newDocument();
    // The policy identifier's digest is computed over the policy bytes, and the store then carries
    // the same bytes.
    sign(doc, basicProperties(QFAC.newSignaturePolicyIdentifier(QFAC.newSignaturePolicyId(QFAC.newObjectIdentifier(
        "urn:oid:1.2.3.4", Identifier.Qualifier.OID_AS_URN, null, null), null, sha256(), new OctetStreamData(
        new ByteArrayInputStream(policy)), null))), null, null).appendSignaturePolicyStore(QFAC
        .newSignaturePolicyStore(QFAC.newSPDocSpecification("urn:oid:1.2.3.4", Identifier.Qualifier.OID_AS_URN,
            "test policy", null), policy, "PolicyStore"), extendContext());
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    SignaturePolicyStore store = reread(doc, ctx).getSignaturePolicyStore();
    assertEquals("urn:oid:1.2.3.4", store.getSpDocSpecification().getIdentifier().getURI());
    assertArrayEquals(policy, store.getSignaturePolicyDocument());
    assertEquals("PolicyStore", store.getId());

    // The enveloping signature needs only an empty root element to hang under.
    doc = parse("<Document/>");
    signManifest(doc);
    doc = parse(serialize(doc));
    DOMExtensionContext ext = extendContext();
    // Recomputing the detached digest needs the same dereferencer that was used for signing.
    ext.setURIDereferencer(DEREFERENCER);
    validated(doc, ctx).appendRenewedDigests(QFAC.newRenewedDigests(sha256(), null), ext);
    RecomputedDigestValue renewed = (RecomputedDigestValue) reread(doc, ctx).getRenewedDigests()
        .getRecomputedDigestValues().get(0);
    assertEquals(3, renewed.getOrder());
    // A digest equal to SHA-256 of DETACHED shows that this entry belongs to the manifest's
    // detached reference; the test fixes its order at 3.
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DETACHED), renewed.getDigestValue());

    doc = newDocument();
    // The Note element is created in a separate document and wrapped in a DOMStructure.
    sign(doc, basicProperties(), null, null).appendUnsignedDataObjectProperty(QFAC.newUnsignedDataObjectProperty(
        List.of(new DOMStructure(newDocument().createElementNS("urn:test", "t:Note")))), extendContext());
    doc = parse(serialize(doc));
    // The cast is needed because getUnsignedDataObjectProperties is reached through
    // UnsignedPropertiesImpl.
    assertNotNull(((UnsignedPropertiesImpl) validated(doc, ctx).getQualifyingProperties().getUnsignedProperties())
        .getUnsignedDataObjectProperties());
    // The Note element must end up as a direct child of an UnsignedDataObjectProperty element in
    // the reparsed document.
    assertEquals("UnsignedDataObjectProperty", doc.getElementsByTagNameNS("urn:test", "Note").item(0)
        .getParentNode().getLocalName());
  }

  static void assertFails(String message, org.junit.jupiter.api.function.Executable append) {
    // Both the exception type and a substring of its message must match, and the actual message is
    // reported on failure.
    XMLSignatureException e = assertThrows(XMLSignatureException.class, append);
    assertTrue(e.getMessage().contains(message), e.getMessage());
  }

  @Test
  void appendingFailsBeforeSigningOrWithoutTimeStampProcessor() throws Exception {
    // This signature is built but never signed, so both appends below must be rejected.
    XAdESSignature unsigned = (XAdESSignature) SFAC.newXMLSignature(SFAC.newSignedInfo(c14n(), SFAC
        .newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(SFAC.newReference("", sha256()))), null);
    DOMExtensionContext ext = extendContext();
    assertFails("has to be signed before a SignatureTimeStamp", () -> unsigned.appendSignatureTimeStamp(
        QFAC.newSignatureTimeStamp(c14n(), null, null), ext));
    assertFails("has to be signed before validation values", () -> unsigned.appendValidationValues(
        certificateValues(), null, null, null, ext));

    XAdESSignature signed = sign(newDocument(), basicProperties(), null, null);
    // A bare DOMExtensionContext, unlike extendContext(), yields the missing TimeStampProcessor
    // error for both kinds of time stamp.
    assertFails("TimeStampProcessor must be put", () -> signed.appendSignatureTimeStamp(
        QFAC.newSignatureTimeStamp(c14n(), null, null), new DOMExtensionContext()));
    assertFails("TimeStampProcessor must be put", () -> signed.appendArchiveTimeStamp(
        QFAC.newArchiveTimeStamp(c14n(), null, null), new DOMExtensionContext()));
    // The signature from sign carries no manifest, so there is nothing to renew.
    assertFails("No manifest included", () -> signed.appendRenewedDigests(QFAC.newRenewedDigests(sha256(), null),
        ext));
  }
}
