/*
 * Validates a signature against XAdES baseline LTA on top of the LT checks, writing into an "LTA"
 * result whose child is the LT result. After the inherited validation it requires at least one
 * archive time stamp and validates each stamp, recording VALID or INVALID. It then compares the
 * stamp's token time with the signing time and stores the time and stamp in the inherited
 * archiveTimeStampTime_ map.
 */
package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

public class BaseLineLTA extends BaseLineLT {


  private XAdESFormValidationResult result = new XAdESFormValidationResult("LTA");
  

  public BaseLineLTA(XAdESCertificatePathValidator certificatePathValidator) throws PKIException {
    super(certificatePathValidator);
    result.setChild(super.getResult());
    // Each instance starts with an empty sorted map that checkArchiveTimestamp fills.
    this.archiveTimeStampTime_ = new BES.SortedDateToXAdESTimeStampMapWithOverflow(); 
  }
  
  public BaseLineLTA(
      XAdESCertificatePathValidator certificatePathValidator,
      boolean hasTrustAnchor) throws PKIException {
    super(certificatePathValidator, hasTrustAnchor);
    result.setChild(super.getResult());
    this.archiveTimeStampTime_ = new BES.SortedDateToXAdESTimeStampMapWithOverflow(); 
  }

  public XAdESFormValidationResult getResult() {
    return result;
  }
  
  @SuppressWarnings("unchecked")
  public XAdESFormValidationResult validate(
      XAdESSignature signature,
      XMLValidateContext validateContext
      ) 
  throws XMLSignatureException, 
    URIReferenceException, 
    TransformException {

    // The LT result is not consulted, so archive stamps are checked even when LT validation was
    // disabled.
    super.validate(signature, validateContext);
    
    List timeStamps = null;
    try {
      timeStamps 
        = signature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamps();
      // An empty list is turned into the same exception as a missing property, so both give one
      // INCOMPLETE entry and return before any stamp is validated.
      if (timeStamps.isEmpty()) {
        throw new NullPointerException("ArchiveTimeStampEmpty");
      }
    } catch (NullPointerException npe) {
      result.addSubResult("INCOMPLETE", "ArchiveTimeStamp", "At least one xades:ArchiveTimeStamp or one xades141:ArchiveTimeStamp have to be present in the signature!");
      return result;
    }
    
    Iterator it = timeStamps.iterator();

    while (it.hasNext()) {
      XAdESTimeStamp timeStamp = (XAdESTimeStamp)it.next();
      boolean valid = timeStamp.validate(validateContext);
      if (!valid) {
        result.addSubResult("INVALID", "ArchiveTimeStamp", "ArchiveTimeStamp invalid");
      } else {
        result.addSubResult("VALID", "ArchiveTimeStamp", "ArchiveTimestamp valid");
      } 
      checkArchiveTimestamp(timeStamp);
    }
    
    return result;
  }
  
  public void checkArchiveTimestamp(XAdESTimeStamp timeStamp) {
    Date ts = timeStamp.getTimeStampToken().getTime();
    // Only logs when signingTime_ is set; before is strict, so a stamp at exactly the signing time
    // is reported VALID. The stamp is stored in the map either way, even if its validation failed.
    if (signingTime_ != null && ts.before(signingTime_)) {
      result.addSubResult("INVALID", "ArchiveTimeStamp", "ArchiveTimeStamp trusted time "+ts+" is before the SigningTime "+signingTime_);
    } else if (signingTime_ != null){
      result.addSubResult("VALID", "ArchiveTimeStamp", "ArchiveTimeStamp trusted time "+ts+"is after the SigningTime "+signingTime_);
    }
    archiveTimeStampTime_.putTS(ts, timeStamp);
  }
}
