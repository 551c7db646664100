/*
 * Checks the XAdES form validators (BES, EPES, T, C, X, XL, A and the baseline B, T, LT and LTA
 * profiles) against signatures built here and then extended one property at a time. Each test
 * signs a fresh document with the local sign, which, unlike the fixture's, takes the KeyInfo
 * X509Data content and the transforms and can leave out the qualifying properties. check
 * serializes and reparses the document, unmarshals it, installs a dereferencer that serves the
 * policy bytes, and runs the form. Results are compared through codes, which lists the result
 * codes of one property's sub-results. Trust anchors come from trusting and trusted; trusted also
 * anchors the time-stamp authority for the time-stamped forms.
 */
package iaik.xml.crypto.xades.form;

import static iaik.xml.crypto.xades.XAdESFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.Pki;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;

import java.io.ByteArrayInputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class FormValidationTest {

  /**
   * The same URI identifies the policy in SignaturePolicyId and is the one URI DEREFERENCER
   * answers itself, so the policy digest is checked against POLICY.
   */
  static final String POLICY_URI = "http://example.org/policy";
  /**
   * getBytes uses the platform charset, but the same array feeds both the digest at signing and
   * the dereferencer at validation, so the two always agree.
   */
  static final byte[] POLICY = "the signature policy".getBytes();
  /** Serves the policy document, everything else as usual. */
  static final URIDereferencer DEREFERENCER = (ref, ctx) -> POLICY_URI.equals(ref.getURI())
      ? new OctetStreamData(new ByteArrayInputStream(POLICY)) : new URIDereferencerImpl().dereference(ref, ctx);

  /**
   * SigningTime, SigningCertificate (V1) of the signer and the given policy.
   */
  static SignedSignatureProperties properties(SignaturePolicyIdentifier policy) throws Exception {
    // SigningTime is the current time.
    return properties(policy, QFAC.newSigningTime());
  }

  static SignedSignatureProperties properties(SignaturePolicyIdentifier policy, SigningTime signingTime)
      throws Exception {
    return properties(policy, signingTime, null);
  }

  static SignedSignatureProperties properties(SignaturePolicyIdentifier policy, SigningTime signingTime,
      SignerRole role) throws Exception {
    // Unlike the fixture's basicProperties, this uses a V1 SigningCertificate with a SHA-256
    // CertID of the signer; the role goes in the fifth position and the remaining optional
    // properties are null.
    return QFAC.newSignedSignatureProperties(signingTime,
        QFAC.newSigningCertificate(
        Collections.singletonList(QFAC.newCertID(null, PKI.signer, sha256()))), policy, null, role, null);
  }

  static SignaturePolicyIdentifier policy() throws Exception {
    // The policy is named by POLICY_URI and digested with SHA-256 over the POLICY bytes; its one
    // qualifier is a user notice whose notice reference carries an organization and the numbers 7
    // and 11, which validatesBESAndEPES expects rendered in the result info.
    return QFAC.newSignaturePolicyIdentifier(QFAC.newSignaturePolicyId(
        QFAC.newObjectIdentifier(POLICY_URI, null, "test policy", null), null, sha256(),
        new OctetStreamData(new ByteArrayInputStream(POLICY)), List.of(QFAC.newSigPolicyQualifier(List.of(
        QFAC.newSPUserNotice("Read the purchase policy first", QFAC.newNoticeRef("Bars Ltd", List.of(7, 11))))))));
  }

  /** A DataObjectFormat for the document reference. */
  static SignedDataObjectProperties format() throws Exception {
    // The format points at "#ref-doc", the Id sign gives the document reference, with MIME type
    // text/xml; the baseline B check expects it to be VALID.
    return QFAC.newSignedDataObjectProperties(Collections.singletonList(
        QFAC.newDataObjectFormat("the data", null, "text/xml", null, "#ref-doc")), null, null, null, null);
  }

  /**
   * Signs the document enveloped like XAdESFixture.sign, with the given KeyInfo X509Data content;
   * without signed properties a plain XML signature.
   */
  static XAdESSignature sign(Document doc, SignedSignatureProperties ssp, List x509Data) throws Exception {
    // By default the document reference carries only the enveloped transform, as in
    // XAdESFixture.sign.
    return sign(doc, ssp, x509Data,
        Collections.singletonList(SFAC.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)));
  }

  /** The same with the given transforms of the document reference. */
  static XAdESSignature sign(Document doc, SignedSignatureProperties ssp, List x509Data, List transforms)
      throws Exception {
    // The document reference always comes first; the SignedProperties reference and the ds:Object
    // are added only when ssp is non-null, so a null ssp gives one reference and no qualifying
    // properties.
    List refs = new ArrayList();
    refs.add(SFAC.newReference("", sha256(), transforms, null, "ref-doc"));
    List objects = null;
    if (ssp != null) {
      refs.add(SFAC.newReference("#SignedProperties-1", sha256(), null, "http://uri.etsi.org/01903#SignedProperties", null));
      // format() is always included, so every XAdES signature made here carries a DataObjectFormat
      // for the document reference.
      objects = Collections.singletonList(SFAC.newXMLObject(Collections.singletonList(QFAC.newQualifyingProperties(
          QFAC.newSignedProperties(ssp, format(), "SignedProperties-1"), "#Signature-1", null)), null, null, null));
    }
    KeyInfoFactory kif = SFAC.getKeyInfoFactory();
    // x509Data is handed to newX509Data as it is, so it may hold certificates, CRLs or, as in
    // keySelectionThatFailsStopsTheCheck, a subject name string.
    XAdESSignature signature = (XAdESSignature) SFAC.newXMLSignature(
        SFAC.newSignedInfo(c14n(), SFAC.newSignatureMethod(SignatureMethod.RSA_SHA256, null), refs),
        kif.newKeyInfo(Collections.singletonList(kif.newX509Data(x509Data))), objects, "Signature-1", null);
    // No time-stamp processor is put in this context; the time-stamped forms get their properties
    // later through the append calls.
    signature.sign(new DOMSignContext(PKI.signerKeys.getPrivate(), doc.getDocumentElement()));
    return signature;
  }

  static XAdESCertificatePathValidator trusting(X509Certificate... roots) {
    // Only the given certificates serve as trust anchors for the path validator.
    return new XAdESCertificatePathValidator(roots);
  }

  /** The form and the sub-forms it names trust the test CA and the time-stamp authority. */
  static XAdESCertificatePathValidator trusted() throws Exception {
    // The TSA certificate is anchored as well, because forms from T on validate time-stamp tokens;
    // this call starts the shared server if needed.
    return trusting(PKI.ca, tsa().getCertificate());
  }

  /** Reads the signature of the document back, validates it with the form and returns the form's result. */
  static XAdESFormValidationResult check(Form form, Document doc) throws Exception {
    DOMValidateContext[] context = new DOMValidateContext[1];
    // Serializing and reparsing makes the form judge the signature as read from XML, not the
    // objects that produced it.
    XAdESSignature signature = unmarshal(parse(serialize(doc)), context);
    // Must be set before validate so the policy URI resolves; every other reference goes to the
    // library's own dereferencer.
    context[0].setURIDereferencer(DEREFERENCER);
    XAdESFormValidationResult result = form.validate(signature, context[0]);
    // getResult must return the same object afterwards; keySelectionThatFailsStopsTheCheck reads
    // it that way when validate throws.
    assertSame(form.getResult(), result, "the result validate returns");
    return result;
  }

  /** The result codes of the property's sub-results, e.g. "[VALID, INFO]". */
  static String codes(XAdESFormValidationResult result, String property) {
    List codes = new ArrayList();
    // Codes keep the order of the sub-results, so comparing the whole string also checks how many
    // there are.
    for (Iterator it = result.getPropertyResultByName(property).iterator(); it.hasNext();) {
      codes.add(((XAdESPropertyValidationResult) it.next()).getResultCode());
    }
    return codes.toString();
  }

  static void assertValid(XAdESFormValidationResult result) {
    // The result's toString is the failure message, so a failing test prints the whole result.
    assertEquals("VALID", result.getResultCode(), result.toString());
    assertTrue(result.isValid());
  }

  /** The form is not valid because of the missing property. */
  static void assertMissing(XAdESFormValidationResult result, String property) {
    assertFalse(result.isValid(), result.toString());
    // Accepts INCOMPLETE or INVALID anywhere among the property's codes, so the check holds
    // whichever of the two the form reports for an absent property.
    assertTrue(codes(result, property).matches(".*(INCOMPLETE|INVALID).*"), result.toString());
  }

  @Test
  void validatesBESAndEPES() throws Exception {
    Document doc = newDocument();
    // SigningCertificate V1, the test policy and a KeyInfo chain of signer and CA; the same
    // document is checked by both forms.
    sign(doc, properties(policy()), List.of(PKI.signer, PKI.ca));
    XAdESFormValidationResult bes = check(new BES(trusting(PKI.ca)), doc);
    assertValid(bes);
    assertEquals("BES", bes.getForm());
    // QualifyingProperties yields exactly one sub-result, and it is VALID.
    assertEquals("[VALID]", codes(bes, "QualifyingProperties"));
    XAdESFormValidationResult epes = check(new EPES(trusting(PKI.ca)), doc);
    assertValid(epes);
    assertEquals("EPES", epes.getForm());
    assertTrue(codes(epes, "SignaturePolicyIdentifier").contains("VALID"));
    // Collects the info strings of the policy's sub-results; one must render the notice as
    // organization, notice numbers in parentheses and then the explicit text, each on its own
    // line.
    List infos = new ArrayList();
    for (Iterator it = epes.getPropertyResultByName("SignaturePolicyIdentifier").iterator(); it.hasNext();) {
      infos.add(((XAdESPropertyValidationResult) it.next()).getInfo());
    }
    assertTrue(infos.contains("SPUserNotice:\nOrganization: Bars Ltd\nNoticeNumbers: (7, 11)"
        + "\nExplicitText: Read the purchase policy first"), infos.toString());

    // the signing certificate does not chain to the trust anchor
    for (Form form : new Form[] { new BES(trusting(tsa().getCertificate())), new EPES(trusting(tsa().getCertificate())) }) {
      // Trusting only the TSA certificate leaves the signer without a path to an anchor, so the
      // whole result is INVALID and the failure shows under SigningCertificate.
      XAdESFormValidationResult result = check(form, doc);
      assertEquals("INVALID", result.getResultCode(), result.toString());
      assertTrue(codes(result, "SigningCertificate").contains("INVALID"));
    }

    // no policy, and no qualifying properties at all
    doc = newDocument();
    sign(doc, properties(null), List.of(PKI.signer, PKI.ca));
    // Without SignaturePolicyIdentifier the signature is still BES but fails EPES.
    assertMissing(check(new EPES(trusting(PKI.ca)), doc), "SignaturePolicyIdentifier");
    doc = newDocument();
    // A null ssp makes sign produce a plain XML signature with no qualifying properties.
    sign(doc, null, List.of(PKI.signer, PKI.ca));
    for (Form form : new Form[] { new BES(trusting(PKI.ca)), new EPES(trusting(PKI.ca)) }) {
      XAdESFormValidationResult result = check(form, doc);
      assertMissing(result, "SignedProperties");
      // Neither form is reached here, so getForm reports no form name.
      assertEquals("", result.getForm());
    }
  }

  @Test
  void revocationDataIssuedAfterSigningCounts() throws Exception {
    // signed two hours ago; the CRL in the KeyInfo was issued a minute ago
    Date signingTime = new Date(System.currentTimeMillis() - 7200000L);
    // Three cases in step with expected: a null revocation date, a revocation one minute after
    // SigningTime, and one a minute before; only the revocation before signing makes BES INVALID.
    Date[] revoked = { null, new Date(signingTime.getTime() + 60000), new Date(signingTime.getTime() - 60000) };
    String[] expected = { "VALID", "VALID", "INVALID" };
    for (int i = 0; i < revoked.length; i++) {
      Document doc = newDocument();
      // SigningTime is set explicitly so the revocation dates can be placed relative to it; the
      // CRL travels in KeyInfo after signer and CA.
      sign(doc, properties(null, QFAC.newSigningTime(signingTime)), List.of(PKI.signer, PKI.ca, PKI.crl(revoked[i])));
      XAdESFormValidationResult result = check(new BES(trusting(PKI.ca)), doc);
      assertEquals(expected[i], result.getResultCode(), "signer revoked at " + revoked[i] + ": " + result);
    }
  }

  @Test
  void validatesTCXXLAAsTheSignatureIsExtended() throws Exception {
    // One CRL object is used for KeyInfo, the CRLRef and the encapsulated value, so the reference
    // digest matches the value.
    X509CRL crl = PKI.crl(null);
    Document doc = newDocument();
    // Signed without a processor; each step below appends one unsigned property to this same
    // signature object, which writes into doc, and check re-reads doc every time.
    XAdESSignature signature = sign(doc, properties(null), List.of(PKI.signer, PKI.ca, crl));
    DOMExtensionContext extend = extendContext();
    // Before any append, T finds no SignatureTimeStamp.
    assertMissing(check(new T(trusted()), doc), "SignatureTimeStamp");

    // no CanonicalizationMethod: the time stamp is made over the C14N 1.0 input
    signature.appendSignatureTimeStamp(QFAC.newSignatureTimeStamp(null, null, null), extend);
    XAdESFormValidationResult t = check(new T(trusted()), doc);
    assertValid(t);
    assertTrue(codes(t, "SignatureTimeStamp").contains("VALID"));
    // T now passes but C still lacks the validation references.
    assertMissing(check(new C(trusted()), doc), "CompleteCertificateRefs");

    // The certificate refs name only the CA and the revocation refs only the CRL, both with
    // SHA-256 digests; the two attribute-ref arguments are null.
    signature.appendValidationRefs(QFAC.newCompleteCertificateRefs(Collections.singletonList(
        QFAC.newCertID(null, PKI.ca, sha256())), null), QFAC.newCompleteRevocationRefs(Collections.singletonList(
        QFAC.newCRLRef(crl, sha256(), null)), null, null, null), null, null, extend);
    XAdESFormValidationResult c = check(new C(trusted()), doc);
    assertValid(c);
    assertEquals("C", c.getForm());
    assertTrue(codes(c, "CompleteRevocationRefs").contains("VALID"));
    // C passes but X still lacks the time stamp over the references.
    assertMissing(check(new X(trusted()), doc), "SigAndRefsTimeStamp");

    // Appended only after the validation refs, so the SigAndRefsTimeStamp has them to cover.
    signature.appendValidationRefsTimeStamp(QFAC.newSigAndRefsTimeStamp(c14n(), null, null), extend);
    assertValid(check(new X(trusted()), doc));
    // X passes but XL still lacks the validation values.
    assertMissing(check(new XL(trusted()), doc), "CertificatesValues");

    // Values are the CA certificate, the same CRL and an OCSP response; the attribute-value
    // arguments are null.
    signature.appendValidationValues(QFAC.newCertificateValues(List.of(QFAC.newEncapsulatedX509Certificate(PKI.ca,
        null, null)), null), QFAC.newRevocationValues(List.of(QFAC.newEncapsulatedCRLValue(crl, null, null)),
        List.of(QFAC.newEncapsulatedOCSPValue(PKI.ocsp(), null, null)), null, null), null, null, extend);
    assertValid(check(new XL(trusted()), doc));

    // The archive time stamp is appended last, after every other unsigned property.
    signature.appendArchiveTimeStamp(QFAC.newArchiveTimeStamp(c14n(), null, null), extend);
    XAdESFormValidationResult a = check(new A(trusted()), doc);
    assertValid(a);
    assertEquals("A", a.getForm());
    assertTrue(codes(a, "ArchiveTimeStamp").contains("VALID"));
  }

  @Test
  void validatesBaselineProfilesAsTheSignatureIsExtended() throws Exception {
    Document doc = newDocument();
    XAdESSignature signature = sign(doc, properties(null), List.of(PKI.signer, PKI.ca));
    DOMExtensionContext extend = extendContext();
    // BaseLineB needs no time stamp, so the freshly signed document passes already.
    XAdESFormValidationResult b = check(new BaseLineB(trusted()), doc);
    assertValid(b);
    assertEquals("[VALID]", codes(b, "DataObjectFormat"));
    assertMissing(check(new BaseLineT(trusted()), doc), "SignatureTimeStamp");

    // Unlike the T test above, this time stamp names exclusive canonicalization.
    signature.appendSignatureTimeStamp(QFAC.newSignatureTimeStamp(c14n(), null, null), extend);
    assertValid(check(new BaseLineT(trusted()), doc));
    assertMissing(check(new BaseLineLT(trusted()), doc), "CertificatesValues");

    // CA certificate, a fresh CRL and an OCSP response, with both attribute-value arguments null.
    signature.appendValidationValues(QFAC.newCertificateValues(List.of(QFAC.newEncapsulatedX509Certificate(PKI.ca,
        null, null)), null), QFAC.newRevocationValues(List.of(QFAC.newEncapsulatedCRLValue(PKI.crl(null), null,
        null)), List.of(QFAC.newEncapsulatedOCSPValue(PKI.ocsp(), null, null)), null, null), null, null, extend);
    XAdESFormValidationResult lt = check(new BaseLineLT(trusted()), doc);
    assertValid(lt);
    assertEquals("[VALID]", codes(lt, "CertificatesValues"));
    assertEquals("[VALID]", codes(lt, "RevocationValues"));
    assertMissing(check(new BaseLineLTA(trusted()), doc), "ArchiveTimeStamp");

    signature.appendArchiveTimeStamp(QFAC.newArchiveTimeStamp(c14n(), null, null), extend);
    XAdESFormValidationResult lta = check(new BaseLineLTA(trusted()), doc);
    assertValid(lta);
    // getForm reports the profile as "LTA", without a baseline prefix.
    assertEquals("LTA", lta.getForm());

    // a CRL with the CA's name, signed by another key, covers nothing
    Document uncovered = newDocument();
    // Everything else matches the LT signature above; only the CRL comes from a separate Pki
    // instance.
    sign(uncovered, properties(null), List.of(PKI.signer, PKI.ca)).appendValidationValues(QFAC.newCertificateValues(
        List.of(QFAC.newEncapsulatedX509Certificate(PKI.ca, null, null)), null), QFAC.newRevocationValues(List.of(
        QFAC.newEncapsulatedCRLValue(new Pki().crl(null), null, null)), null, null, null), null, null, extend);
    // INCOMPLETE rather than INVALID: a CRL whose signature does not verify counts as missing
    // revocation data, not as a revocation.
    assertEquals("[INCOMPLETE]", codes(check(new BaseLineLT(trusted()), uncovered), "CertificatesValues"));
  }

  @Test
  void baselineLTChecksACertifiedRoleWithOCSPInAttributeRevocationValues() throws Exception {
    Document doc = newDocument();
    // SignerRole holds one certified role, an encoded attribute certificate from PKI.role, and no
    // claimed roles.
    XAdESSignature signature = sign(doc, properties(null, QFAC.newSigningTime(), QFAC.newSignerRole(null,
        List.of(QFAC.newCertifiedRole(PKI.role("Purchaser"), null, null)))), List.of(PKI.signer, PKI.ca));
    DOMExtensionContext extend = extendContext();
    signature.appendSignatureTimeStamp(QFAC.newSignatureTimeStamp(c14n(), null, null), extend);
    List ca = List.of(QFAC.newEncapsulatedX509Certificate(PKI.ca, null, null));
    // The CA appears twice, in CertificatesValues for the signer's chain and in
    // AttrAuthoritiesCertValues for the role's issuer; the role's revocation data is only an OCSP
    // response in AttributeRevocationValues, while the signer's is a CRL.
    signature.appendValidationValues(QFAC.newCertificateValues(ca, null), QFAC.newRevocationValues(List.of(
        QFAC.newEncapsulatedCRLValue(PKI.crl(null), null, null)), null, null, null), QFAC.newAttrAuthoritiesCertValues(
        ca, null), QFAC.newAttributeRevocationValues(null, List.of(QFAC.newEncapsulatedOCSPValue(PKI.ocsp(), null,
        null)), null, null), extend);
    XAdESFormValidationResult lt = check(new BaseLineLT(trusted()), doc);
    assertValid(lt);
    assertEquals("[VALID]", codes(lt, "SignerRole"), lt.toString());
  }

  @Test
  void baselineLTDoesNotTakeACertifiedRoleWhoseSignatureIsNotTheIssuers() throws Exception {
    byte[] role = PKI.role("Purchaser");
    // XOR with 1 changes only the last byte, which lies inside the signature value at the end of
    // the DER encoding, so the certificate still parses.
    role[role.length - 1] ^= 1; // a bit of the signature value changed: not the signature of the CA
    Document doc = newDocument();
    // No attribute values are given; the expected INVALID comes from the role certificate's
    // signature.
    sign(doc, properties(null, QFAC.newSigningTime(), QFAC.newSignerRole(null, List.of(QFAC.newCertifiedRole(role, null,
        null)))), List.of(PKI.signer, PKI.ca)).appendValidationValues(QFAC.newCertificateValues(List.of(
        QFAC.newEncapsulatedX509Certificate(PKI.ca, null, null)), null), QFAC.newRevocationValues(List.of(
        QFAC.newEncapsulatedCRLValue(PKI.crl(null), null, null)), null, null, null), null, null, extendContext());
    assertEquals("[INVALID]", codes(check(new BaseLineLT(trusted()), doc), "SignerRole"));
  }

  @Test
  void keyInfoIsCoveredOnlyByAllTheTransformsOfAReference() throws Exception {
    // no SigningCertificate; the XPath transform keeps the whole document, the enveloped one then drops the signature
    Document doc = newDocument();
    // The cast picks the overload taking a SigningCertificate; with it null, only KeyInfo ties the
    // signer's key to the signature.
    sign(doc, QFAC.newSignedSignatureProperties(QFAC.newSigningTime(), (SigningCertificate) null, null, null, null, null),
        List.of(PKI.signer, PKI.ca), List.of(SFAC.newTransform(Transform.XPATH, new XPathFilterParameterSpec("true()")),
        SFAC.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)));
    XAdESFormValidationResult result = check(new BES(trusting(PKI.ca)), doc);
    assertEquals("INVALID", result.getResultCode(), result.toString());
    // The XPath filter true() keeps every node and the enveloped transform then removes the whole
    // ds:Signature, KeyInfo included, so only the full transform chain shows KeyInfo is not
    // covered and core validation fails.
    assertTrue(codes(result, "CoreValidation").contains("INVALID"), result.toString());
  }

  @Test
  void epesShowsAUserNoticeWithExplicitTextOnly() throws Exception {
    Document doc = newDocument();
    sign(doc, properties(QFAC.newSignaturePolicyIdentifier(QFAC.newSignaturePolicyId(QFAC.newObjectIdentifier(
        POLICY_URI, null, "test policy", null), null, sha256(), new OctetStreamData(new ByteArrayInputStream(POLICY)),
        List.of(QFAC.newSigPolicyQualifier(List.of(QFAC.newSPUserNotice("Read the policy", null))))))),
        List.of(PKI.signer, PKI.ca));
    XAdESFormValidationResult epes = check(new EPES(trusting(PKI.ca)), doc);
    assertValid(epes);
    // With no notice reference, the info carries only the explicit text.
    assertTrue(epes.toString().contains("ExplicitText: Read the policy"), epes.toString());
  }

  @Test
  void keySelectionThatFailsStopsTheCheck() throws Exception {
    // the ds:KeyInfo names the signer certificate by its subject only
    Document doc = newDocument();
    // The only X509Data content is a subject name string, so KeyInfo holds no certificate with a
    // key.
    sign(doc, properties(null), List.of("CN=Test Signer,O=Test"));
    BES bes = new BES(trusting(PKI.ca));
    // Key selection fails, validate throws XMLSignatureException, and the assertSame in check is
    // never reached.
    assertThrows(XMLSignatureException.class, () -> check(bes, doc));
    // The form's result survives the exception: getResult still reports CoreValidation as
    // INCOMPLETE.
    assertEquals("[INCOMPLETE]", codes(bes.getResult(), "CoreValidation"));
  }
}
