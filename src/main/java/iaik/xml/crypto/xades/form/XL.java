package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.utils.Util;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.OtherValue;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Validation of the XAdES-XL form.
 * Looks up referenced certificates and revocation data in the
 * unsigned certificate and revocation values of the signature.
 */


public class XL extends X {


  /**
   * This is the XL node, and its child is the result chain built by the superclass.
   */
  private XAdESFormValidationResult formResult;
  
  /**
   * Map of unsigned certificates mapped by their digests.
   */
  HashMap certificatesByDigest;

  /**
   * Constructs a new XL object.
   * @param validator CertificatePathValidator to be used by this Form.
   * @throws PKIException .
   */
  public XL(XAdESCertificatePathValidator validator) throws PKIException {
    super(validator);
    certificatesByDigest = new HashMap();
    formResult = new XAdESFormValidationResult(XAdESBaseResult.FORM_XL);
    // The call must go through super. A plain getResult() would resolve to the override and return
    // formResult itself, making the node its own child and sending every recursive query into an
    // endless loop.
    formResult.setChild(super.getResult());
  }
  
  /**
   * Constructs a new XL object.
   * @param validator CertificatePathValidator to be used by this Form.
   * @param ignoreGracePeriod 
   * @throws PKIException .
   */
  public XL(XAdESCertificatePathValidator validator, boolean ignoreGracePeriod)
      throws PKIException {
    super(validator, ignoreGracePeriod);
    certificatesByDigest = new HashMap();
    formResult = new XAdESFormValidationResult(XAdESBaseResult.FORM_XL);
    // The same super call is required here, for the same reason as in the other constructor.
    formResult.setChild(super.getResult());
  }

  /**
   * {@inheritDoc}
   */
  public XAdESFormValidationResult getResult() {
    return formResult;
  }
  
  /**
   * Gets (unsigned) encapsulated certificate values of signature.
   * @param signature Signature to get values from.
   * @return unsigned Certificate values of signature.
   *         null if certificate values does not exist.
   */
  protected final CertificateValues getCertificateValues(XAdESSignature signature) {
    CertificateValues certificateValues = null;
    try {
      // Any missing link in this chain of getters ends in a NullPointerException, which is
      // reported as null rather than thrown.
      certificateValues = signature.getQualifyingProperties()
                            .getUnsignedProperties()
                            .getUnsignedSignatureProperties()
                            .getCertificateValues();
    }catch (NullPointerException npe){
      //certificatevalues do not exist for signature
      return null;
    }
    return certificateValues;
  }
  
  /**
   * Does not check anything in this form.
   * <p>
   * It is called from the check method.
   * </p>   
   */
  protected void doCertificateCheck(UnsignedSignatureProperties unsignedProps
      , XMLValidateContext context)
      throws CertificateException
      ,URIReferenceException
      ,IOException
      ,CertificatePathValidationException {
  }
  
  /**
   * Gets (unsigned) OCSP Values from signature.
   * @param signature Signature to get OCSP Values from
   * @return encapsulated OCSP values 
   *          null if there are no encapsulated OCSP values
   */
  protected final EncapsulatedOCSPValue[] getOcspValues(XAdESSignature signature) {
    List ocspVals = null;
    try {
      // Missing revocation values or a null OCSP list give null, while an empty list gives a
      // zero-length array. Callers treat null as a reason to fall back to the superclass lookup.
      ocspVals = getCompleteRevocationValues(signature).getOCSPValues();
      return (EncapsulatedOCSPValue[]) ocspVals.toArray(
          new EncapsulatedOCSPValue[ocspVals.size()]);
    }catch (NullPointerException npe) {
      //revocationValues do not exist or not ocspValues in values
      return null;
    }
  }
  
  /**
   * Gets (unsigned) other revocation values from signature.
   * @param signature Signature to get other values from
   * @return other values 
   *              null if there are no other values
   */
  protected final OtherValue[] getOtherValues(XAdESSignature signature) {
    List otherVals = null;
    try {
      // The same null mapping applies here as for the OCSP values.
      otherVals = getCompleteRevocationValues(signature).getOtherValues();
      return (OtherValue[]) otherVals.toArray(
          new OtherValue[otherVals.size()]);
    }catch (NullPointerException npe) {
      //revocationValues do not exist or no otherValues in values
      return null;
    }
  }
  
  /**
   * Finds CRL Values belonging to the specified CRLRef.
   * @param ref .
   * @param signature .
   * @param context .
   * @return crl values belonging to the specified CRLRef
   *            null otherwise
   */
  protected X509CRL findCrlValueBy(CRLRef ref, XAdESSignature signature
      , XMLValidateContext context) throws XMLSignatureException {
    X509CRL crl = null;
    // The CRL values are loaded on the first call and kept in the field for later calls. While the
    // lookup yields null, it is repeated on each call.
    if (encapsulatedCRLValues_ == null){
      encapsulatedCRLValues_ = getCrlValues(signature);
    }
    if (encapsulatedCRLValues_ == null) {
      return super.findCrlValueBy(ref, signature, context);
    }
    for (int i = 0; i < encapsulatedCRLValues_.length; i++){
      crl = encapsulatedCRLValues_[i].getCRL();
      if (matchCrlAndRef(ref, crl, context)) {
        return crl;
      }
    }
    // The superclass lookup is used both when there are no values and when no value matches the
    // reference.
    return super.findCrlValueBy(ref, signature, context);
  }
  
  
  /**
   * {@inheritDoc}
   */
  protected X509CRL findCrlBy(CRLRef ref, XAdESSignature signature
      , XMLValidateContext context) throws XMLSignatureException {
    X509CRL crl = findCrlValueBy(ref, signature, context);
    // A null here means neither the encapsulated values nor the superclass lookup matched.
    if (crl != null) {
      return crl;
    } else {
      // The XL result is marked INVALID even if the superclass lookup below still finds the CRL,
      // and that entry stays in place.
      formResult.addSubResult(XAdESFormValidationResult.INVALID
                      , XAdESFormValidationResult.PROPERTY_COMPLETE_REVOCATION_REFS
                      , ref.getCRLIdentifier()+" not found in Values");
      return super.findCrlBy(ref, signature, context);
    }
  }
  
  /**
   * Finds OCSP Values belonging to the specified OCSPRef.
   * @param ref .
   * @param context .
   * @param signature .
   * @return ocspResponse belonging to the specified OCSPRef
   *            null otherwise
   */
  protected OCSPResponse findOCSPValueBy(OCSPRef ref, XMLValidateContext context
      , XAdESSignature signature ) throws XMLSignatureException {
    OCSPResponse result = null;
    if (encapsulatedOCSPValues_ == null){
      encapsulatedOCSPValues_ = getOcspValues(signature);
    }
    if (encapsulatedOCSPValues_ == null) {
      return super.findOCSPValueBy(ref, context, signature);
    }
    for (int i = 0; i < encapsulatedOCSPValues_.length; i++){
      EncapsulatedOCSPValue value = encapsulatedOCSPValues_[i];
      try {
        // Each value is parsed again on every call. Values that cannot be parsed are skipped
        // without being reported.
        result = new OCSPResponse( new BufferedInputStream( new ByteArrayInputStream(value.getOCSPResponse()) ) );
      } catch (UnknownResponseException e) {
        //unknownType
        continue;
      } catch (FileNotFoundException e) {
        continue;
      } catch (IOException e) {
        continue;
      }
      if (matchOCSPAndRef(ref, result, context)) {
        return result;
      }
    }
    return super.findOCSPValueBy(ref, context, signature);
  }
  
  /**
   * {@inheritDoc}
   * Searches OCSP from List of encapsulated OCSP Values.
   */
  protected OCSPResponse findOcspBy(OCSPRef ref, XMLValidateContext context
      , XAdESSignature signature) throws XMLSignatureException {
    
    OCSPResponse result = findOCSPValueBy(ref, context, signature);
    if (result != null) {
      return result;
    } else {
      // Unlike the CRL case, this message carries no identifier of the reference.
      formResult.addSubResult(XAdESFormValidationResult.INVALID
                      , XAdESFormValidationResult.PROPERTY_COMPLETE_REVOCATION_REFS
                      , " OCSP not found in Values");
      return super.findOcspBy(ref, context, signature);
    }
  }


  /**
   * {@inheritDoc}
   */
  public XAdESFormValidationResult validate(XAdESSignature signature, XMLValidateContext context)
      throws XMLSignatureException, URIReferenceException, TransformException {
    // The superclass fills the chain below formResult. Its return value is not used, because
    // formResult already has that chain as its child.
    super.validate(signature, context);
    return formResult;
  }
  
  /**
   * Overrides superclass method to get certificate values.
   * {@inheritDoc}
   */
  protected void afterCoreValidation(XAdESSignature signature, XMLValidateContext context) throws XMLSignatureException {
    CertificateValues values = getCertificateValues(signature);
    if (values !=null) {
      List certVals = values.getCertificates();
      // Entries that are not encapsulated certificates are skipped without any report.
      for (Object o: certVals){
        if (! (o instanceof EncapsulatedX509Certificate) ) {
          continue;
        } else  {
          X509Certificate cert = ((EncapsulatedX509Certificate) o).getX509Certificate();
          if (cert instanceof iaik.x509.X509Certificate) {
            // Each certificate is stored under its Base64 default, SHA-1 and SHA-256 fingerprints,
            // so a CertID digest made with either of those algorithms can find it. A certificate
            // with the same fingerprint overwrites the earlier entry, and the map is never cleared
            // here.
            byte[] digestValue = ((iaik.x509.X509Certificate) cert).getFingerprint();

            String digest = new String(Util.Base64Encode(digestValue));
            certificatesByDigest.put(digest, cert);
            try {
              digestValue = ((iaik.x509.X509Certificate) cert).getFingerprint("SHA-1");
              digest = new String(Util.Base64Encode(digestValue));
              certificatesByDigest.put(digest, cert);
            } catch (NoSuchAlgorithmException e1) {
              //do nothing worst case is that digest could not be computed
            }
            try {
              digestValue = ((iaik.x509.X509Certificate) cert).getFingerprint("SHA-256");
              digest = new String(Util.Base64Encode(digestValue));
              certificatesByDigest.put(digest, cert);
            } catch (NoSuchAlgorithmException e1) {
              //do nothing worst case is that digest could not be computed
            }
          } else {
            // An encapsulated certificate of another type only marks the XL form INCOMPLETE.
            formResult.addSubResult(XAdESFormValidationResult.INCOMPLETE
                             ,XAdESFormValidationResult.PROPERTY_CERTIFICATES_VALUES
                             , "Not supported type in CertificatesValues");
          }
        }
      }
    } else {
      // When CertificatesValues is missing, the XL form is INCOMPLETE, so getForm never returns XL
      // for it.
      formResult.addSubResult(XAdESFormValidationResult.INCOMPLETE
          ,XAdESFormValidationResult.PROPERTY_CERTIFICATES_VALUES, "There are no certificateValues");
    }
    // The map is filled before this call, so any checkCertID call made during the superclass step
    // can already find the certificates.
    super.afterCoreValidation(signature, context);
  }


  /**
   * {@inheritDoc}
   * 
   * Override: if the superclass found no certificate, looks it up
   * in the certificate values by its digest.
   * 
   */
  protected X509Certificate checkCertID(CertID certID
        , XMLValidateContext context) throws XMLSignatureException {
    // The superclass is checked first, and the fingerprint map is only used as a fallback.
    X509Certificate certificate = super.checkCertID(certID, context);
    if (certificate != null) {
      return certificate;
    }
    byte[] digestValue = certID.getCertDigest().getDigestValue();
    // The raw digest is Base64-encoded in the same way as the map keys, whatever digest method the
    // CertID names.
    String digest = new String(Util.Base64Encode(digestValue));
    certificate = (X509Certificate) certificatesByDigest.get(digest);
    if (certificate != null) {
      return validateCertAgainstCertID(certificate, certID, context);
    } else {
      // A certificate found nowhere is recorded as INFO only, so it does not affect isValid,
      // isComplete or getResultCode.
      formResult.addSubResult(XAdESFormValidationResult.INFO, XAdESFormValidationResult.PROPERTY_CERTIFICATES_VALUES
                      , certID+ " also not found in certificate values ");
      return null;
    }
  }
}
