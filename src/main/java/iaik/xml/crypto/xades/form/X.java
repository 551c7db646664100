/*
 * Validates the XAdES-X form. All checks of the superclass C run first, then each refs timestamp
 * from the unsigned signature properties is validated and its time compared with the signing time,
 * the verification time and the latest signature timestamp time. After its checks, each timestamp
 * is recorded in sortedTimeStampMap, keyed by its time. The X report wraps the superclass report
 * as its child. For an X instance, the overridden isSignatureTimeStampsOrTimeMarkRequired adds
 * nothing when signature timestamps are missing.
 */
package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * <p>Validation of the XAdES-X form.
 *
 */
public class X extends C {

    /**
     * Assigned in both constructors, after the superclass has built its own report.
     */
    private XAdESFormValidationResult result;
    /**
     * Collects each checked refs timestamp, keyed by its token time.
     */
    private BES.SortedDateToXAdESTimeStampMapWithOverflow sortedTimeStampMap = new BES.SortedDateToXAdESTimeStampMapWithOverflow();

    /**
     * <p>Constructs a new instance of this class.</p>
     *
	 * @param validator the XAdESCertificatePathValidator.
     *
     * @exception PKIException if the underlying form cannot be created
     */
    public X(XAdESCertificatePathValidator validator) throws PKIException {
        super(validator);
        result = new XAdESFormValidationResult("X");
        // super.getResult() runs the C implementation, so C's report becomes the child.
        result.setChild(super.getResult());
    }
    
	public X(XAdESCertificatePathValidator validator, boolean hasContinuationForm) throws PKIException {
		// Same as the other constructor, but passes hasContinuationForm on to C.
		super(validator, hasContinuationForm);
        result = new XAdESFormValidationResult("X");
        result.setChild(super.getResult());
	}

    public XAdESFormValidationResult getResult() {
        return result;
    }


    // Signature time stamps are not required by this form.
    @Override
    protected void isSignatureTimeStampsOrTimeMarkRequired(List sigTimeStampList) {
    }

    /**
     * Checks signature form.
     * @param signature XAdESSignature object to validate.
     * @param context XMLValidateContext validation context.
     * @return validation result of this form.
     * @throws javax.xml.crypto.dsig.XMLSignatureException
     * @throws javax.xml.crypto.URIReferenceException
     * @throws javax.xml.crypto.dsig.TransformException
     */
    public XAdESFormValidationResult validate(XAdESSignature signature, XMLValidateContext context)
        throws XMLSignatureException, URIReferenceException, TransformException
    {

        // Checks of C and its superclasses run first and report into the child reports.
        super.validate(signature, context);

        List<?> timeStampList = null;
        try {
            timeStampList = signature
                    .getQualifyingProperties()
                    .getUnsignedProperties()
                    .getUnsignedSignatureProperties()
                    .getRefsTimeStamps();
        } catch (NullPointerException e) {
            // A null in the property chain is treated as having no refs timestamps.
            timeStampList = new ArrayList<>();
        }
    	// With none present, both timestamp kinds are rated INCOMPLETE and the loop below does
    	// nothing.
    	if (timeStampList.isEmpty()) {
            result.addSubResult("INCOMPLETE", "RefsOnlyTimeStamp", "No RefsOnlyTimeStamps nor SigAndRefsTimeStamps are present");
            result.addSubResult("INCOMPLETE", "SigAndRefsTimeStamp", "No RefsOnlyTimeStamps nor SigAndRefsTimeStamps are present");
    	}
    	// The cast is unchecked, so each element must be an XAdESTimeStamp. Each one is validated
    	// and then time-checked, and all entries are filed under RefsOnlyTimeStamp.
    	for (XAdESTimeStamp timeStamp : (List<XAdESTimeStamp>) timeStampList) {
        	if (!timeStamp.validate(context)) {
        		result.addSubResult("INVALID", "RefsOnlyTimeStamp", "RefsTimeStamp invalid");  
        	} else {
        		result.addSubResult("VALID", "RefsOnlyTimeStamp", "RefsTimeStamp valid");
        	}  
        	checkRefsTimestamp(timeStamp);
    	}
	    return result;
    }

	/**
	 * The three time checks are independent, so one timestamp can add up to three INVALID entries.
	 * Date.before and after are strict, so a time equal to a bound passes. Example: signing at
	 * 10:00 and a refs timestamp at 09:59 fails the first check.
	 */
	protected void checkRefsTimestamp(XAdESTimeStamp timeStamp) {
		
		// get timestamp time
		Date timeStampTime = timeStamp.getTimeStampToken().getTime();

		// check times against signing time
		if (signingTime_!= null && timeStampTime.before(signingTime_)) {
			result.addSubResult("INVALID", "RefsOnlyTimeStamp", "(SigAnd)Refs(Only)TimeStamp trusted time " + timeStampTime + " is before the SigningTime" + signingTime_);
		}
		
		// check times against validation time
		if (verificationTransactionTime_ != null && timeStampTime.after(verificationTransactionTime_)) {
			result.addSubResult("INVALID", "RefsOnlyTimeStamp", "(SigAnd)Refs(Only)TimeStamp trusted time " + timeStampTime + " is after the time when the verification is made" + verificationTransactionTime_);
		}

		// check times against time of latest timestamp
		Date latestSignatureTimeStampTime = getLatestSignatureTimeStampTime();
		// The bound comes from getLatestSignatureTimeStampTime as resolved for this object; a null
		// bound skips the check.
		if (latestSignatureTimeStampTime != null && timeStampTime.before(latestSignatureTimeStampTime)) {
			result.addSubResult("INVALID", "RefsOnlyTimeStamp", "(SigAnd)Refs(Only)TimeStamp trusted time " + timeStampTime + " is before the latest SignatureTimeStamp time " + latestSignatureTimeStampTime);
		}

		// The timestamp is recorded even when a check above failed.
		sortedTimeStampMap.putTS(timeStampTime, timeStamp);
		
	}
}
