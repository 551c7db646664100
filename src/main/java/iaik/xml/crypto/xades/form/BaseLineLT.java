/*
 * Validates a signature against XAdES baseline LT on top of the T checks, writing into an "LT"
 * result whose child is the T result. coreValidate reads the unsigned signature properties and
 * fills the inherited collections with certificates, CRLs, OCSP responses and attribute authority
 * data, and clears validationEnabled when the signer's certificate or revocation values cannot be
 * collected. validate runs the inherited validation and, if still enabled, requires the ref-style
 * properties to be absent, rebuilds and validates the signer's certificate path from the collected
 * values, notes whether a trust anchor was used, and checks signer roles against the merged sets.
 */
package iaik.xml.crypto.xades.form;

import iaik.asn1.CodingException;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIException;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.impl.CertificatePathValidationResultImpl;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedCRLValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedX509CertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherCertificateImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

public class BaseLineLT extends BaseLineT {

  /**
   * Set by coreValidate; the check and collect methods dereference it, so they rely on
   * coreValidate having run.
   */
  private UnsignedSignatureProperties 
    unsignedSignatureProperties = null;
  
  private XAdESFormValidationResult formResult;

  
  /**
   * Only the two-argument constructor sets it. It selects how checkValues handles an invalid path
   * and which INFO note validate adds.
   */
  private boolean hasTrustAnchor = false;
  
  /**
   * Cleared by coreValidate when certificates or revocation values cannot be collected; validate
   * then returns right after the inherited validation.
   */
  private boolean validationEnabled = true;
      
  public BaseLineLT(XAdESCertificatePathValidator certificatePathValidator) throws PKIException {
    super(certificatePathValidator);
    formResult = new XAdESFormValidationResult("LT");
    formResult.setChild(super.getResult());
  }
  
  public XAdESFormValidationResult getResult() {
    return formResult;
  }
  
  public BaseLineLT(
      XAdESCertificatePathValidator certificatePathValidator,
      boolean hasTrustAnchor) throws PKIException {
    super(certificatePathValidator);
    formResult = new XAdESFormValidationResult("LT");
    formResult.setChild(super.getResult());
    this.hasTrustAnchor = hasTrustAnchor;
  }

  /**
   * The four ref checks and the time stamp check follow one rule: absence is VALID and presence is
   * INVALID, matching the SHALL-not-be-present messages.
   */
  protected void checkCompleteCertificateRefs() {
    if (unsignedSignatureProperties.getCompleteCertificateRefs() == null) {
      formResult.addSubResult("VALID", "CompleteCertificateRefs", "No completeCertificateRef Property could be found!");
    } else {
      formResult.addSubResult("INVALID", "CompleteCertificateRefs", "CompleteCertificateRef Property SHALL not be present");
    }
  }
  
  protected void checkCompleteRevocationRefs() {
    if (unsignedSignatureProperties.getCompleteRevocationRefs() == null) {
      formResult.addSubResult("VALID", "CompleteRevocationRefs", "No completeRevocationRefs Property could be found!");
    } else {
      formResult.addSubResult("INVALID", "CompleteRevocationRefs", "CompleteRevocationRefs Property SHALL not be present");
    }
  }

  protected void checkAttributeCertificateRefs() {
    if (unsignedSignatureProperties.getAttributeCertificateRefs() == null) {
      formResult.addSubResult("VALID", "AttributeCertificateRefs", "No attributeCertificateRefs Property could be found!");
    } else {
      formResult.addSubResult("INVALID", "AttributeCertificateRefs", "AttributeCertificateRefs Property SHALL not be present");
    }
  }
  
  protected void checkAttributeRevocationRefs() {
    if (unsignedSignatureProperties.getAttributeRevocationRefs() == null) {
      formResult.addSubResult("VALID", "AttributeRevocationRefs", "No attributeRevocationRefs Property could be found!");
    } else {
      formResult.addSubResult("INVALID", "AttributeRevocationRefs", "AttributeRevocationRefs Property SHALL not be present");
    }
  }

  /**
   * One non-empty list marks both SigAndRefsTimeStamp and RefsOnlyTimeStamp INVALID; the two kinds
   * are not told apart here.
   */
  protected void checkRefsTimeStamp() {
    if (unsignedSignatureProperties.getRefsTimeStamps().isEmpty()) {
      formResult.addSubResult("VALID", "SigAndRefsTimeStamp", "No sigAndRefsTimeStamps could be found!");
      formResult.addSubResult("VALID", "RefsOnlyTimeStamp", "No refsOnlyTimestamps could be found!");
    } else {
      formResult.addSubResult("INVALID", "SigAndRefsTimeStamp", "SigAndRefsTimeStamps SHALL not be present");
      formResult.addSubResult("INVALID", "RefsOnlyTimeStamp", "RefsOnlyTimestamps SHALL not be present!");
    }
  }
  /**
   * Runs the five absence checks in a fixed order, so their entries appear in that order.
   */
  protected void checkUnsignedProperties() {

    checkCompleteCertificateRefs();
    
    checkCompleteRevocationRefs();
    
    checkAttributeCertificateRefs();
    
    checkAttributeRevocationRefs();
    
    checkRefsTimeStamp();
  }
  
  protected void checkValues(XAdESSignature signature) {
    // A typed toArray throws ArrayStoreException for any element that is not of the array's type,
    // and these lines lie outside the try below. The certificates already include the KeyInfo ones
    // added by collectCertificates.
    X509Certificate[] certs = (X509Certificate[])certValues_.toArray(new X509Certificate[certValues_.size()]);
    X509CRL[] crls = (X509CRL[])revocationValues_.toArray(new X509CRL[revocationValues_.size()]);
    OCSPResponse[] ocspResponses = (OCSPResponse[])ocspValues_.toArray(new OCSPResponse[ocspValues_.size()]);
    
    // Only the length test can be true, since toArray never returns null; no path validation is
    // attempted in that case.
    if (certs == null || certs.length == 0) {
      formResult.addSubResult("INVALID", "CertificatesValues", "The union of the certificates in the property CertificatesValues and ds:KeyInfo should contain all certificates that are used to build a certificate path to the trust anchor, but there are no certificates.");
      return;
    }

    CertificatePathValidationResult cpvResult = null;
    TransactionIdImpl tid = new TransactionIdImpl("CHAIN_LT");
    try {
      // we will need the explicitly defined signing-certificate
      // that was referenced in the sigantures properties
      X509Certificate [] chain 
        = Util.createCertificateChain((X509Certificate)signingCertificteUsedForVerification_, certs);
      
      // Validates the chain at signingTime_, passing the collected CRLs and OCSP responses.
      cpvResult = certificatePathValidator_.validateCertificateChain(
          signingTime_, 
          false,
          chain ,
          getSigningCertificteSupplementalCertificates(), 
          crls, 
          ocspResponses, 
          null,
          true, 
          null,
          tid);

      if (!cpvResult.isCertificateValid()) {
        // Without a trust anchor, only a REVOCATION failure with status Unknown is reported
        // (INCOMPLETE), and every other failure adds no entry; the casts, or a null failed reason,
        // throw into the catch below. With a trust anchor, the signing certificate alone is
        // validated again at signingTime_ with the same revocation data.
        if (!hasTrustAnchor) {
          if (cpvResult.getFailedReason().equals("REVOCATION")) {
            if (((ValidationResultInvalid) ((CertificatePathValidationResultImpl)cpvResult).getPkiResult().getValidationResult()).getCertificateStatus()
                .getStatusCode().equals("Unknown")) {
              formResult.addSubResult("INCOMPLETE", "CertificatesValues", "Either not all " +
              "Certificates for signing are in CertificateValues or not all " +
              "revocation values are present in RevocationValues");
            }   
          }
        } else {
          // Call CPV for signer certificate again
          cpvResult 
            = certificatePathValidator_.validateCertificate(
                signingTime_,
                (X509Certificate)signingCertificteUsedForVerification_,
                getSigningCertificteSupplementalCertificates(),
                crls, 
                ocspResponses, 
                null,
                false,
                null
              );
          if (cpvResult.isCertificateValid()) {
            formResult.addSubResult("VALID", "CertificatesValues", "All certificates for signing are in CertificateValues.");
            formResult.addSubResult("VALID", "RevocationValues", "All revocation information for signing are in RevocationValues .");
          } else {
            // && binds tighter than ||. CHAINING at any index, or an expired or not-yet-valid
            // certificate at fail index 1, gives INCOMPLETE; for example, CERTIFICATE EXPIRED at
            // index 0 adds no entry.
            if (cpvResult.getFailedReason().equals("CHAINING") ||
                (cpvResult.getFailIndex() == 1) && 
                (cpvResult.getFailedReason().equals("CERTIFICATE NOT YET VALID") ||
                    cpvResult.getFailedReason().equals("CERTIFICATE EXPIRED"))) {
              formResult.addSubResult("INCOMPLETE", "CertificatesValues", "Either not all " +
                  "Certificates for signing are in CertificateValues or not all " +
                  "revocation values are present in RevocationValues");  
            }
          }
        }
      } else {
        formResult.addSubResult("VALID", "CertificatesValues", "All Certificates for signing are in CertificatesValues ");
        formResult.addSubResult("VALID", "RevocationValues", "All RevocationValues for signing are in RevocationValues ");
      }
    } catch (Exception e) {
      // Every exception from chain building, validation, casts and null reasons ends up as one
      // INVALID CoreValidation entry.
      formResult.addSubResult("INVALID", "CoreValidation", "During PKI certificate check an error occurred");
    }
  }

  @SuppressWarnings("unchecked")
  public XAdESFormValidationResult validate(
      XAdESSignature signature,
      XMLValidateContext validateContext) 
  throws XMLSignatureException, 
      URIReferenceException,
      TransformException {
    super.validate(signature, validateContext);
    // When coreValidate has cleared validationEnabled, none of the LT checks below run.
    if (!validationEnabled) {
      return formResult;
    }
    
    checkUnsignedProperties();
    
    checkValues(signature);
    
    if (hasTrustAnchor) {
      formResult.addSubResult("INFO", "CoreValidation", "The PKI-Check was done with additional information (with trustanchor)");
    } else {
      formResult.addSubResult("INFO", "CoreValidation", "The PKI-Check was done with only CertificatesValues and RevocationValues");
    }
    
    // validate the signer roles
    try {
      // The HashSets merge the signature's values with the attribute authority ones and drop
      // duplicates that are equal.
      Set allCertificates = new HashSet(); 
      allCertificates.addAll(this.certValues_);
      allCertificates.addAll(this.attrCerts_);
      
      Set allRevocationValues = new HashSet();
      allRevocationValues.addAll(this.revocationValues_);
      allRevocationValues.addAll(this.attrRevocation_);
      
      Set allOCSPValues = new HashSet();
      allOCSPValues.addAll(this.ocspValues_);
      allOCSPValues.addAll(this.attrOCSP_);
      
      // Any exception, for instance from a null attribute collection, is swallowed, so the signer
      // role checks may add fewer entries or none.
      XAdESFormChecks.checkSignerRoles(signature, this, allCertificates, allRevocationValues, allOCSPValues, this.formResult);
    } catch (Exception e) {
      // not fatal
    }
    
  
    return formResult;
  }
    
  @SuppressWarnings("unchecked")
  private List getAttrAuthoritiesCerts() throws XMLSignatureException {
    // A missing AttrAuthoritiesCertValues, or a null certificate list, returns an empty list.
    List result = new ArrayList();
    try {
      result.addAll(unsignedSignatureProperties.getAttrAuthoritiesCertValues().getCertificates());
    } catch (NullPointerException npe) {
      // optional property
      return result;
    } 
    // Encapsulated certificates are replaced by their X509Certificate; anything else is removed
    // and noted. i-- makes the next pass re-read the index that the following element shifted
    // into: for [enc, other, enc], the removal at 1 is followed by a check of the last enc, now at
    // 1.
    for (int i=0; i<result.size(); i++) {
      Object current = result.get(i);
      if (current instanceof EncapsulatedX509CertificateImpl) {
        EncapsulatedX509CertificateImpl eCert = ((EncapsulatedX509CertificateImpl)current);
        result.set(i, eCert.getX509Certificate());
      } else {
        // OtherCertificate not supported
        result.remove(i);
        i--;
        formResult.addSubResult("AttrauthoritiesCertValues", "AttrauthoritiesCertValues", "OtherCertificate are not supported!");
      }
      
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private List getAttributeRevocationCRLs() {
    // A missing AttributeRevocationValues gives an INFO entry and an empty list;
    // getAttributeRevocationOCSPs adds its own INFO, so the absence is noted twice.
    List crlValues = null;
    try {
      crlValues = new ArrayList(unsignedSignatureProperties.getAttributeRevocationValues().getCRLValues());
    } catch (NullPointerException npe) {
      formResult.addSubResult("INFO", "AttributeRevocationValues", "No attribute revocation values in AttributeRevocationValues");
      return new ArrayList();
    }
    // Entries that are not EncapsulatedCRLValueImpl stay in the list unchanged.
    for (int i=0; i<crlValues.size(); i++) {
      Object current = crlValues.get(i);
      if (current instanceof EncapsulatedCRLValueImpl) {
        crlValues.set(i, ((EncapsulatedCRLValue)current).getCRL());
      }
    }
    return crlValues;
  }

  private List getAttributeRevocationOCSPs() {
    List ocspValues = null;
    try {
      ocspValues = new ArrayList(unsignedSignatureProperties.getAttributeRevocationValues().getOCSPValues());
    } catch (NullPointerException npe) {
      formResult.addSubResult("INFO", "AttributeRevocationValues", "No OCSP in AttributeRevocationValues");
      return new ArrayList();
    }
    return toOCSPResponses(ocspValues);
  }
  
  @SuppressWarnings("unchecked")
  private List collectCertificates() throws XMLSignatureException {
    
    List result = null;
    // If CertificateValues or UnsignedSignatureProperties is missing, the NullPointerException is
    // logged as INCOMPLETE and rethrown; coreValidate then adds its own INCOMPLETE CoreValidation
    // entry, so the absence yields two entries.
    try {
      result = new ArrayList(unsignedSignatureProperties.getCertificateValues().getCertificates());
      // certificates from KeyInfo - needed to build certificate path
      result.addAll(dsKeyInfokeySelectorResult_.getCertificates());
    } catch (NullPointerException npe) {
      formResult.addSubResult("INCOMPLETE", "CertificatesValues", "CertificateValues have to be present.");
      throw npe;
    }
    for (int i=0; i<result.size(); i++) {
      Object current = result.get(i);
      // Encapsulated certificates are unwrapped, and other entries, such as KeyInfo certificates,
      // stay as they are. An OtherCertificateImpl aborts the whole collection through
      // XMLSignatureException.
      if (current instanceof EncapsulatedX509Certificate) {
        EncapsulatedX509Certificate eCert = ((EncapsulatedX509Certificate)current);
        result.set(i, eCert.getX509Certificate());
      } else if (current instanceof OtherCertificateImpl) {
        formResult.addSubResult("INVALID", "CertificatesValues", "OtherCertificate not supported");
        throw new XMLSignatureException("Not supported");
      }
    }
    return result;
  }
  
  @SuppressWarnings("unchecked")
  private List collectRevocationCRLs() {
    List result = null;
    try {
      // Same pattern as collectCertificates: KeyInfo CRLs are appended, absence is logged as
      // INCOMPLETE and rethrown, and non-encapsulated entries stay unchanged.
      result = new ArrayList(unsignedSignatureProperties.getRevocationValues().getCRLValues());
      result.addAll(dsKeyInfokeySelectorResult_.getCRLs());
    } catch (NullPointerException npe) {
      formResult.addSubResult("INCOMPLETE", "RevocationValues", "RevocationValues have to be present.");
      throw npe;
    }
    for (int i=0; i<result.size(); i++) {
      Object current = result.get(i);
      if (current instanceof EncapsulatedCRLValue) {
        result.set(i, ((EncapsulatedCRLValue)current).getCRL());
      }
    } 
    return result;
  }
  
  /**
   * No null guard: coreValidate calls this after collectRevocationCRLs, which already rethrows
   * when RevocationValues is missing.
   */
  private List getRevocationOCSPs() {
    return toOCSPResponses(unsignedSignatureProperties.getRevocationValues().getOCSPValues());
  }

  /** Reads the EncapsulatedOCSPValues as OCSPResponses; values that can not be read are left out. */
  @SuppressWarnings("unchecked")
  private List toOCSPResponses(List ocspValues) {
    // Works on a copy, so the property's own list is left as it is; after a removal, i-- re-reads
    // the same index.
    List result = new ArrayList(ocspValues);
    for (int i=0; i<result.size(); i++) {
      try {
        result.set(i, new OCSPResponse(((EncapsulatedOCSPValue)result.get(i)).getOCSPResponse()));
      } catch (UnknownResponseException | CodingException e) {
        // not a response that can be used
        result.remove(i);
        i--;
      }
    }
    return result;
  }

  @Override
  protected void coreValidate(XAdESSignature signature,
      XMLValidateContext validateContext) throws XMLSignatureException {
    // The inherited core validation runs first and outside the try, so its exceptions propagate
    // unchanged.
    super.coreValidate(signature, validateContext);
    try {
      // A null qualifying or unsigned properties element throws here; a null
      // UnsignedSignatureProperties is only caught when collectCertificates dereferences it.
      unsignedSignatureProperties 
        = signature
          .getQualifyingProperties()
            .getUnsignedProperties()
              .getUnsignedSignatureProperties();
      
      // just check well-formedness, validation will be done later
      this.certValues_ = collectCertificates();
      this.revocationValues_ = collectRevocationCRLs();
      this.ocspValues_ = getRevocationOCSPs();
      this.attrCerts_ = getAttrAuthoritiesCerts(); // needed for checking signer's roles
    } catch (XMLSignatureException xse) {
      // without cert values and rev values we can not get further
      validationEnabled = false; // disable rest of validation for LT
      return;
    } catch (NullPointerException npe) {
      formResult.addSubResult("INCOMPLETE", "CoreValidation", "UnsignedSignatureProperties have to be present!");
      validationEnabled = false; // disable rest of validation for LT
      return;
    }
    // Attribute revocation data is read only after collection succeeded; these readers catch their
    // own NullPointerException and fall back to empty lists.
    attrRevocation_ = getAttributeRevocationCRLs();
    attrOCSP_ = getAttributeRevocationOCSPs();
  }
  
}
