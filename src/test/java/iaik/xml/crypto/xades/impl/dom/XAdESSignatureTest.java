/*
 * Checks the creation of XAdES signatures with signed properties: BES with signing time, signing
 * certificate, production place, role and data-object properties (also in their V2 forms), EPES
 * with explicit and implied policies, a policy digested after a Base64 transform, and data-object
 * time stamps taken during signing. Most tests sign through the shared fixture, then use roundTrip
 * to serialize, parse, unmarshal and validate, and finally compare the values read back with what
 * was given. The remaining tests check re-marshalling an implied policy, detection of changed
 * signed data, and the error raised when time stamps are requested without a processor.
 */
package iaik.xml.crypto.xades.impl.dom;

import static iaik.xml.crypto.xades.XAdESFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.SPUserNotice;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SigPolicyQualifier;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XAdESSignatureTest {

  /** Signs, serializes and reads back; returns the unmarshalled signature after checking it validates. */
  static XAdESSignature roundTrip(Document doc) throws Exception {
    // Discards the validate context; callers that must validate time stamps or policies afterwards
    // use the overload below.
    return roundTrip(doc, new DOMValidateContext[1]);
  }

  static XAdESSignature roundTrip(Document doc, DOMValidateContext[] context) throws Exception {
    Document read = parse(serialize(doc));
    // unmarshal is expected to fill context[0], which the validation on the next line uses.
    XAdESSignature signature = unmarshal(read, context);
    assertTrue(signature.validate(context[0]));
    return signature;
  }

  static SignedDataObjectProperties dataObjectProperties(List allTimeStamps, List individualTimeStamps)
      throws Exception {
    DataObjectFormat format = QFAC.newDataObjectFormat("the data", null, "text/xml", null, "#ref-doc");
    return QFAC.newSignedDataObjectProperties(Collections.singletonList(format),
        Collections.singletonList(QFAC.newCommitmentTypeIndication(QFAC.newObjectIdentifier(
            "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin", null, "origin", null), null, null)),
        allTimeStamps, individualTimeStamps, null);
  }

  @Test
  void signsBESWithItsSignedProperties() throws Exception {
    Date signingTime = new Date(System.currentTimeMillis() - 1000);
    DOMStructure role = new DOMStructure(newDocument().createTextNode("Tester"));
    // Kept so its digest can later be compared with the one read back.
    CertID certID = QFAC.newCertID(null, PKI.signer, sha256());
    SignedSignatureProperties v1 = QFAC.newSignedSignatureProperties(QFAC.newSigningTime(signingTime),
        QFAC.newSigningCertificate(Collections.singletonList(certID)), null,
        QFAC.newSignatureProductionPlace("Graz", "Styria", "8010", "AT"),
        QFAC.newSignerRole(Collections.singletonList(QFAC.newClaimedRole(Collections.singletonList(role))), null),
        null);
    Document doc = newDocument();
    XAdESSignature signature = sign(doc, v1, dataObjectProperties(null, null), null);
    assertNotNull(signature.getQualifyingProperties());
    // The loop ORs over every reference, so the assertion only needs one reference in SignedInfo
    // to point at "#SignedProperties-1".
    boolean covered = false;
    for (Object ref : signature.getSignedInfo().getReferences()) {
      covered |= "#SignedProperties-1".equals(((Reference) ref).getURI());
    }
    assertTrue(covered);

    SignedProperties read = roundTrip(doc).getQualifyingProperties().getSignedProperties();
    SignedSignatureProperties ssp = read.getSignedSignatureProperties();
    assertEquals(signingTime, ssp.getSigningTime().getDate());
    CertID readID = (CertID) ssp.getSigningCertificate().getCertIDs().get(0);
    // The certificate identifier is compared by serial number and digest value rather than as a
    // whole object.
    assertEquals(PKI.signer.getSerialNumber(), readID.getIssuerSerial().getSerialNumber());
    assertArrayEquals(certID.getCertDigest().getDigestValue(), readID.getCertDigest().getDigestValue());
    assertEquals("Graz", ssp.getSignatureProductionPlace().getCity());
    assertEquals(1, ssp.getSignerRole().getClaimedRoles().size());
    assertEquals("text/xml", ((DataObjectFormat) read.getSignedDataObjectProperties().getDataObjectFormats()
        .get(0)).getMIMEType());
    assertEquals(1, read.getSignedDataObjectProperties().getCommitmentTypeIndications().size());

    // The second signature uses the V2 forms of signing certificate, production place and signer
    // role, which are read back through their own getters.
    SignedSignatureProperties v2 = QFAC.newSignedSignatureProperties(QFAC.newSigningTime(), QFAC
        .newSigningCertificateV2(Collections.singletonList(QFAC.newCertIDV2(null, PKI.signer, sha256(), true))),
        null, QFAC.newSignatureProductionPlaceV2("Graz", "Inffeldgasse 16a", "Styria", "8010", "AT"),
        QFAC.newSignerRoleV2(Collections.singletonList(QFAC.newClaimedRole(Collections.singletonList(role))),
            null, null), null);
    doc = newDocument();
    sign(doc, v2, null, null);
    ssp = roundTrip(doc).getQualifyingProperties().getSignedProperties().getSignedSignatureProperties();
    assertEquals(1, ssp.getSigningCertificateV2().getCertIDs().size());
    assertEquals("Inffeldgasse 16a", ssp.getSignatureProductionPlaceV2().getStreetAddress());
    assertEquals(1, ssp.getSignerRoleV2().getClaimedRoles().size());
  }

  @Test
  void signsEPESWithExplicitAndImpliedPolicy() throws Exception {
    byte[] policy = "the signature policy".getBytes("UTF-8");
    // An explicit policy with an OID-as-URN identifier, a SHA-256 digest over the policy bytes,
    // and two qualifiers: a URI and a user notice with notice numbers 1 and 2.
    SignaturePolicyId policyId = QFAC.newSignaturePolicyId(
        QFAC.newObjectIdentifier("urn:oid:1.2.3.4", Identifier.Qualifier.OID_AS_URN, "test policy", null), null,
        sha256(), new OctetStreamData(new java.io.ByteArrayInputStream(policy)), List.of(
            QFAC.newSigPolicyQualifier(Collections.singletonList(QFAC.newSPURI("http://example.org/policy"))),
            QFAC.newSigPolicyQualifier(Collections.singletonList(QFAC.newSPUserNotice("Read it.",
                QFAC.newNoticeRef("Example Org", List.of(Integer.valueOf(1), Integer.valueOf(2))))))));
    Document doc = newDocument();
    sign(doc, basicProperties(QFAC.newSignaturePolicyIdentifier(policyId)), null, null);

    SignaturePolicyIdentifier read = roundTrip(doc).getQualifyingProperties().getSignedProperties()
        .getSignedSignatureProperties().getSignaturePolicyIdentifier();
    // An explicit policy must not report itself as implied.
    assertFalse(read.isImplied());
    SignaturePolicyId readId = read.getSignaturePolicyId();
    assertEquals("urn:oid:1.2.3.4", readId.getSigPolicyId().getIdentifier().getURI());
    // No transforms are given here, so the stored hash must equal SHA-256 of the raw policy bytes.
    assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(policy),
        readId.getSigPolicyHash().getDigestValue());
    List qualifiers = readId.getSignaturePolicyQualifiers();
    assertEquals("http://example.org/policy",
        ((SPURI) ((SigPolicyQualifier) qualifiers.get(0)).getContent().get(0)).getURI());
    SPUserNotice notice = (SPUserNotice) ((SigPolicyQualifier) qualifiers.get(1)).getContent().get(0);
    assertEquals("Read it.", notice.getExplicitText());
    assertEquals(2, notice.getNoticeRef().getNoticeNumbers().size());

    doc = newDocument();
    // The no-argument factory method gives an implied policy, which must survive the round trip as
    // implied.
    sign(doc, basicProperties(QFAC.newSignaturePolicyIdentifier()), null, null);
    assertTrue(roundTrip(doc).getQualifyingProperties().getSignedProperties().getSignedSignatureProperties()
        .getSignaturePolicyIdentifier().isImplied());
  }

  @Test
  void digestsExplicitPolicyDataAfterItsTransforms() throws Exception {
    byte[] policy = "the signature policy".getBytes("UTF-8");
    byte[] encoded = java.util.Base64.getEncoder().encode(policy);
    Document doc = newDocument();
    sign(doc, basicProperties(QFAC.newSignaturePolicyIdentifier(QFAC.newSignaturePolicyId(
        QFAC.newObjectIdentifier("urn:oid:1.2.3.4", Identifier.Qualifier.OID_AS_URN, null, null),
        List.of(SFAC.newTransform(javax.xml.crypto.dsig.Transform.BASE64,
            (javax.xml.crypto.dsig.spec.TransformParameterSpec) null)),
        sha256(), new OctetStreamData(new java.io.ByteArrayInputStream(encoded)), null))), null, null);
    DOMValidateContext[] context = new DOMValidateContext[1];
    SignaturePolicyId read = roundTrip(doc, context).getQualifyingProperties().getSignedProperties()
        .getSignedSignatureProperties().getSignaturePolicyIdentifier().getSignaturePolicyId();
    assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(policy),
        read.getSigPolicyHash().getDigestValue());
    // Validating against the same encoded data must reproduce the stored hash.
    assertTrue(read.validate(context[0], new OctetStreamData(new java.io.ByteArrayInputStream(encoded))));
  }

  @Test
  void remarshalsAnUnmarshalledImpliedPolicy() throws Exception {
    Document doc = newDocument();
    sign(doc, basicProperties(QFAC.newSignaturePolicyIdentifier()), null, null);
    DOMValidateContext[] context = new DOMValidateContext[1];
    // The cast to the iaik DOMStructure type is needed to reach marshal on the unmarshalled policy
    // identifier.
    iaik.xml.crypto.dom.DOMStructure read = (iaik.xml.crypto.dom.DOMStructure) roundTrip(doc, context)
        .getQualifyingProperties().getSignedProperties().getSignedSignatureProperties()
        .getSignaturePolicyIdentifier();
    Document out = parse("<Out/>");
    read.marshal(context[0], out.getDocumentElement(), null);
    // Re-marshalling must yield exactly one SignaturePolicyImplied element in the XAdES 1.3.2
    // namespace.
    assertEquals(1, out.getElementsByTagNameNS(XAdESSignature.XMLNS_1_3_2, "SignaturePolicyImplied").getLength());
  }

  @Test
  void timeStampsDataObjectsWhileSigning() throws Exception {
    Document doc = newDocument();
    // Passing a time-stamp processor as the last argument lets the data-object time stamps be
    // created during signing.
    sign(doc, basicProperties(), dataObjectProperties(
        Collections.singletonList(QFAC.newAllDataObjectsTimeStamp(c14n(), "AllTS", null)),
        Collections.singletonList(QFAC.newIndividualDataObjectsTimeStamp(
            Collections.singletonList(QFAC.newInclude("#ref-doc", true)), c14n(), "IndividualTS", null))),
        timeStampProcessor());
    DOMValidateContext[] context = new DOMValidateContext[1];
    SignedDataObjectProperties read = roundTrip(doc, context).getQualifyingProperties().getSignedProperties()
        .getSignedDataObjectProperties();
    XAdESTimeStamp all = (XAdESTimeStamp) read.getAllDataObjectsTimeStamps().get(0);
    // The token must carry the fixture TSA's certificate.
    assertEquals(tsa().getCertificate(), all.getTimeStampToken().getTSACertificate());
    assertTrue(all.validate(context[0]));
    assertTrue(((XAdESTimeStamp) read.getIndividualDataObjectsTimeStamps().get(0)).validate(context[0]));
  }

  @Test
  void unmarshalledSignatureValidatesUntilTheDataChanges() throws Exception {
    Document doc = newDocument();
    sign(doc, basicProperties(), null, null);
    // The XML text is kept so that a changed copy can be parsed after the round trip.
    String xml = serialize(doc);
    XAdESSignature read = roundTrip(doc);
    assertNotNull(read.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties()
        .getSigningTime().getDate());

    DOMValidateContext[] context = new DOMValidateContext[1];
    // Changing a single letter of the signed content still unmarshals, but the signature must then
    // fail validation.
    XAdESSignature changed = unmarshal(parse(xml.replace("Hello XAdES", "Hello XAdeS")), context);
    assertFalse(changed.validate(context[0]));
  }

  @Test
  void dataObjectTimeStampNeedsATimeStampProcessor() throws Exception {
    // Requesting an all-data-objects time stamp with a null processor must fail during signing
    // with a MarshalException that names TimeStampProcessor.
    MarshalException e = assertThrows(MarshalException.class, () -> sign(newDocument(), basicProperties(),
        dataObjectProperties(Collections.singletonList(QFAC.newAllDataObjectsTimeStamp(c14n(), null, null)), null),
        null));
    assertTrue(e.getMessage().contains("TimeStampProcessor"), e.getMessage());
  }
}
