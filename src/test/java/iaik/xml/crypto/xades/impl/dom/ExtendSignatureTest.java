/*
 * Appends unsigned XAdES properties to a fixture signature and checks each one after reading the
 * document back. The properties are a counter signature, a signature time stamp, complete
 * validation references in V1 and V2 form, and SigAndRefs plus RefsOnly time stamps. Most cases
 * run on the signature object that signed the document and on one unmarshalled from a reparsed
 * copy, so appending is exercised on both. Documents travel in one-element arrays because reread
 * swaps in the parsed copy, which the caller must then serialize. Every read-back validates the
 * whole signature first, so an append that disturbs the signed part fails there.
 */
package iaik.xml.crypto.xades.impl.dom;

import static iaik.xml.crypto.xades.XAdESFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertIDV2;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsTypeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsTypeV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteRevocationRefsTypeImpl;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class ExtendSignatureTest {

  /**
   * One CRL for all tests, so the refs' digests and the data they are checked against share one
   * encoding.
   */
  private static final X509CRL CRL = crl();

  /**
   * Wraps the checked exception so the method can serve as a static field initializer.
   */
  private static X509CRL crl() {
    try {
      return PKI.crl(null);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** A new signature in doc[0]: as signed here, or (read) unmarshalled from its serialized document and validated. */
  private static XAdESSignature signature(Document[] doc, boolean read) throws Exception {
    doc[0] = newDocument();
    // No processor at signing; time stamps are added later through extendContext.
    XAdESSignature signature = sign(doc[0], basicProperties(), null, null);
    return read ? reread(doc) : signature;
  }

  /** Replaces doc[0] by a parsed copy of it and returns its signature, unmarshalled and validated. */
  private static XAdESSignature reread(Document[] doc) throws Exception {
    DOMValidateContext[] context = new DOMValidateContext[1];
    // The slot is replaced before unmarshalling, so later appends go into the parsed copy, which
    // the caller serializes next.
    doc[0] = parse(serialize(doc[0]));
    XAdESSignature signature = unmarshal(doc[0], context);
    assertTrue(signature.validate(context[0]));
    return signature;
  }

  /** Unmarshals and validates the signature of the serialized document; returns its unsigned signature properties. */
  private static UnsignedSignatureProperties readBack(String xml, DOMValidateContext[] context) throws Exception {
    XAdESSignature signature = unmarshal(parse(xml), context);
    assertTrue(signature.validate(context[0]));
    return signature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties();
  }

  /** Appends CompleteCertificateRefs(V2) naming the CA and CompleteRevocationRefs with the test CRL and OCSP response. */
  private static void appendC(XAdESSignature signature, boolean v2, DOMExtensionContext context) throws Exception {
    // Each list holds one ref with a SHA-256 digest and a URI; both branches use the same
    // revocation refs.
    List crlRefs = Collections.singletonList(QFAC.newCRLRef(CRL, sha256(), "http://example.org/ca.crl"));
    List ocspRefs = Collections.singletonList(QFAC.newOCSPRef(PKI.ocsp(), sha256(), "http://example.org/ocsp"));
    if (v2) {
      // V2 uses a CertIDV2 and appendValidationRefsV2; the revocation refs keep the same type in
      // both branches.
      signature.appendValidationRefsV2(QFAC.newCompleteCertificateRefsV2(Collections.singletonList(
          QFAC.newCertIDV2(null, PKI.ca, sha256(), true)), "CertRefs-1"),
          QFAC.newCompleteRevocationRefs(crlRefs, ocspRefs, null, "RevRefs-1"), null, null, context);
    } else {
      signature.appendValidationRefs(QFAC.newCompleteCertificateRefs(Collections.singletonList(
          QFAC.newCertID(null, PKI.ca, sha256())), "CertRefs-1"),
          QFAC.newCompleteRevocationRefs(crlRefs, ocspRefs, null, "RevRefs-1"), null, null, context);
    }
  }

  @Test
  void appendsACounterSignatureThatValidates() throws Exception {
    for (boolean read : new boolean[] { false, true }) {
      Document[] doc = new Document[1];
      XAdESSignature signature = signature(doc, read);
      // The counter signature's one reference points at the main signature's Id with the enveloped
      // transform, and it carries no KeyInfo.
      XMLSignature counter = SFAC.newXMLSignature(SFAC.newSignedInfo(c14n(),
          SFAC.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(
              SFAC.newReference("#Signature-1", sha256(), Collections.singletonList(
                  SFAC.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null))), null);
      // The private key is supplied through a key selector, and the Id given here is checked after
      // reading back.
      signature.appendCounterSignature(QFAC.newCounterSignature(counter,
          KeySelector.singletonKeySelector(PKI.signerKeys.getPrivate()), "CounterSignature-1"), extendContext());

      DOMValidateContext[] context = new DOMValidateContext[1];
      // The counter signature validates with the same context as the main one, whose selector
      // yields the signer's public key, matching the private key used to sign it.
      CounterSignature cs = (CounterSignature) readBack(serialize(doc[0]), context).getCounterSignatures().get(0);
      assertEquals("CounterSignature-1", cs.getId());
      assertTrue(cs.getSignature().validate(context[0]), "read=" + read);
    }
  }

  @Test
  void appendsASignatureTimeStamp() throws Exception {
    for (boolean read : new boolean[] { false, true }) {
      Document[] doc = new Document[1];
      signature(doc, read).appendSignatureTimeStamp(QFAC.newSignatureTimeStamp(c14n(), "SigTS-1", null),
          extendContext());

      DOMValidateContext[] context = new DOMValidateContext[1];
      XAdESTimeStamp ts = (XAdESTimeStamp) readBack(serialize(doc[0]), context).getSignatureTimeStamps().get(0);
      assertEquals("SigTS-1", ts.getId());
      // The token comes from the shared server, because extendContext's processor targets it.
      assertEquals(tsa().getCertificate(), ts.getTimeStampToken().getTSACertificate());
      assertTrue(ts.validate(context[0]), "read=" + read);
    }
  }

  @Test
  void appendsValidationRefsAndV2() throws Exception {
    for (boolean read : new boolean[] { false, true }) {
      for (boolean v2 : new boolean[] { false, true }) {
        Document[] doc = new Document[1];
        appendC(signature(doc, read), v2, extendContext());

        DOMValidateContext[] context = new DOMValidateContext[1];
        UnsignedSignatureProperties usp = readBack(serialize(doc[0]), context);
        // The CA's encoding is the data each CertID's digest is checked against.
        OctetStreamData caData = new OctetStreamData(new ByteArrayInputStream(PKI.ca.getEncoded()));
        if (v2) {
          // In the V2 case no V1 CompleteCertificateRefs is present.
          assertNull(usp.getCompleteCertificateRefs());
          CertIDV2 id = (CertIDV2) ((CompleteCertificateRefsTypeV2Impl) usp.getCompleteCertificateRefsV2())
              .getCertRefs().get(0);
          assertTrue(id.validate(context[0], caData));
        } else {
          CertID id = (CertID) ((CompleteCertificateRefsTypeImpl) usp.getCompleteCertificateRefs()).getCertRefs()
              .get(0);
          assertEquals(PKI.ca.getSerialNumber(), id.getIssuerSerial().getSerialNumber());
          assertTrue(id.validate(context[0], caData));
        }
        CompleteRevocationRefsTypeImpl revRefs = (CompleteRevocationRefsTypeImpl) usp.getCompleteRevocationRefs();
        CRLRef crlRef = (CRLRef) revRefs.getCRLRefs().get(0);
        // The CRL identifier read back has number one and the URI given in appendC.
        assertEquals(BigInteger.ONE, crlRef.getCRLIdentifier().getNumber());
        assertEquals("http://example.org/ca.crl", crlRef.getCRLIdentifier().getURI());
        assertTrue(crlRef.validate(context[0], new OctetStreamData(new ByteArrayInputStream(CRL.getEncoded()))));
        assertEquals(1, revRefs.getOCSPRefs().size());
      }
    }
  }

  @Test
  void appendsSigAndRefsAndRefsOnlyTimeStampsAndV2() throws Exception {
    for (boolean read : new boolean[] { false, true }) {
      for (boolean v2 : new boolean[] { false, true }) {
        Document[] doc = new Document[1];
        // Always signed fresh; in the read case the signature is reread only after the time stamp
        // and refs, so the refs time stamps go onto a read signature.
        XAdESSignature signature = signature(doc, false);
        DOMExtensionContext extend = extendContext();
        signature.appendSignatureTimeStamp(QFAC.newSignatureTimeStamp(c14n(), null, null), extend);
        appendC(signature, v2, extend);
        if (read) {
          signature = reread(doc);
        }
        if (v2) {
          signature.appendValidationRefsTimeStampV2(QFAC.newSigAndRefsTimeStampV2(c14n(), "X-1", null), extend);
          signature.appendValidationRefsTimeStampV2(QFAC.newRefsOnlyTimeStampV2(c14n(), "X-2", null), extend);
        } else {
          signature.appendValidationRefsTimeStamp(QFAC.newSigAndRefsTimeStamp(c14n(), "X-1", null), extend);
          signature.appendValidationRefsTimeStamp(QFAC.newRefsOnlyTimeStamp(c14n(), "X-2", null), extend);
        }

        DOMValidateContext[] context = new DOMValidateContext[1];
        List refsTimeStamps = readBack(serialize(doc[0]), context).getRefsTimeStamps();
        // Both time stamps come back in one list from getRefsTimeStamps, in append order, with the
        // Ids given here.
        assertEquals(2, refsTimeStamps.size());
        for (int i = 0; i < 2; i++) {
          XAdESTimeStamp ts = (XAdESTimeStamp) refsTimeStamps.get(i);
          assertEquals("X-" + (i + 1), ts.getId());
          assertTrue(ts.validate(context[0]), "read=" + read + " v2=" + v2 + " " + ts.getId());
        }
        // both cover the CompleteRevocationRefs, which no signature covers
        refsTimeStamps = readBack(serialize(doc[0]).replace("example.org/ocsp", "example.org/ocsp2"), context)
            .getRefsTimeStamps();
        for (int i = 0; i < 2; i++) {
          // readBack still asserts the signature valid, so only the two time stamps detect the
          // changed OCSP URI.
          assertFalse(((XAdESTimeStamp) refsTimeStamps.get(i)).validate(context[0]), "changed " + i + " v2=" + v2);
        }
      }
    }
  }
}
