/*
 * Validates a signature against form A by running the inherited XL validation and then checking
 * each archive time stamp in the unsigned signature properties. Every stamp adds a VALID or
 * INVALID ArchiveTimeStamp entry to this form's own result and is then handed to XAdESFormChecks
 * together with this validator. The XL result is attached as the child of that result, so
 * getResult yields a chain from A downwards. Form A also overrides the complete certificate and
 * revocation refs hooks so that they only log INFO entries.
 */
package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Form A validation.
 *
 */

public class A extends XL {

  /**
   * Form A entries; both constructors attach the XL result from super.getResult() as its child.
   */
  private XAdESFormValidationResult result;

  private BES.SortedDateToXAdESTimeStampMapWithOverflow archiveTimeStampTimes = new BES.SortedDateToXAdESTimeStampMapWithOverflow();
  
  public A(XAdESCertificatePathValidator certificatePathValidator) throws PKIException {
    super(certificatePathValidator);
    result = new XAdESFormValidationResult("A");
    // Set Result of super class as child
    result.setChild(super.getResult());
    archiveTimeStampTime_ = new BES.SortedDateToXAdESTimeStampMapWithOverflow();
  }
  
  public XAdESFormValidationResult getResult() {
    return result;
  }
  
  public A(
      XAdESCertificatePathValidator certificatePathValidator,
      boolean hasTrustAnchor) throws PKIException {
    super(certificatePathValidator, hasTrustAnchor);
    result = new XAdESFormValidationResult("A");
    result.setChild(super.getResult());
  }

  @Override
  protected void isCompleteCertificateRefsRequired(List completeCertificateRefs) {
    // The argument is ignored: the entry is added whether the list is null, empty or filled.
    result.addSubResult("INFO", "CompleteCertificateRefs", "For form A CompleteCertificateRefs is not mandatory");
  }

  @Override
  protected void isCompleteRevocationRefsRequired(CompleteRevocationRefs completeRevocationRefs) {
    result.addSubResult("INFO", "CompleteRevocationRefs", "For form A CompleteRevocationRefs is not mandatory");
  }

  @SuppressWarnings("unchecked")
  public XAdESFormValidationResult validate(
      XAdESSignature signature,
      XMLValidateContext validateContext
      ) 
  throws XMLSignatureException, 
    URIReferenceException, 
    TransformException {
    // The inherited XL checks run first. Their returned result is not used here, and their
    // exceptions end validation before any archive stamp is read.
    super.validate(signature, validateContext);

    List timeStamps = null;
    // If any property along this chain is null, the list is empty and the loop adds nothing, so a
    // signature without archive stamps gets no ArchiveTimeStamp entry.
    try {
      timeStamps 
        = signature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamps();
    } catch (NullPointerException npe) {
      timeStamps = new ArrayList();
    }

    Iterator it = timeStamps.iterator();

    while (it.hasNext()) {
      XAdESTimeStamp timeStamp = (XAdESTimeStamp)it.next();
      boolean valid = timeStamp.validate(validateContext);
      if (!valid) {
        result.addSubResult("INVALID", "ArchiveTimeStamp", "ArchiveTimeStamp invalid");
      } else {
        result.addSubResult("VALID", "ArchiveTimeStamp", "Timestamp valid");
      } 
      // Runs for invalid stamps too, so every stamp reaches XAdESFormChecks.
      processArchiveTimeStamp(timeStamp);
    }

    return result;
  }

  private void processArchiveTimeStamp(XAdESTimeStamp timeStamp) {
    XAdESFormChecks.checkArchiveTimeStamp(timeStamp, this);
  }
}
