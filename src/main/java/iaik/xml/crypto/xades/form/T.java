/*
 * Validates the XAdES-T form: all EPES checks run first, then every SignatureTimeStamp in the
 * unsigned signature properties is checked through XAdESFormChecks, which receives this object and
 * this level's report. When no timestamp is present, an INCOMPLETE note is added and a time mark
 * is tried, which this class always rejects as INVALID. A missing signature policy is rated INFO,
 * because EPES asks getNoSignaturePolicyIdentifierResult, which is overridden here. The T report
 * wraps the EPES report as its child.
 */
package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * <p>Validation of the XAdES-T form.
 *
 */
public class T extends EPES {

    /**
     * Separate T-level report; the EPES report becomes its child in the constructor.
     */
    private XAdESFormValidationResult result = new XAdESFormValidationResult("T");
    

    /**
     * <p>Constructs a new instance of this class.</p>
     *
	 * @param validator the XAdESCertificatePathValidator.
     *
     * @exception PKIException if the underlying form cannot be created
     */
    public T(XAdESCertificatePathValidator validator) throws PKIException {
        super(validator);
        // The parent implementation is called directly, so the child is the EPES report.
        result.setChild(super.getResult());
        // Installs a fresh timestamp-time map, replacing whatever the superclass set;
        // getLatestSignatureTimeStampTime reads from it.
        signatureTimeStampTime_ = new BES.SortedDateToXAdESTimeStampMapWithOverflow();
    }

    @Override
    protected Date getLatestSignatureTimeStampTime() {
        return signatureTimeStampTime_.lastKeyTS();
    }
    
    
    public XAdESFormValidationResult getResult()
	{
		return result;
	}

    /**
     * Checks signature form.
     * @param signature XAdESSignature object to validate.
     * @param context XMLValidateContext validation context.
     * @return validation result of this form.
     * @throws XMLSignatureException
     * @throws URIReferenceException
     * @throws TransformException
     */
    public XAdESFormValidationResult validate(XAdESSignature signature, XMLValidateContext context)
        throws XMLSignatureException, URIReferenceException, TransformException
    {

        // EPES and BES checks run first and report into the child reports.
        super.validate(signature, context);
        
        List sigTimeStampList = null;
        try {
            sigTimeStampList = signature.getQualifyingProperties()
                    .getUnsignedProperties().getUnsignedSignatureProperties()
                    .getSignatureTimeStamps();
        } catch (NullPointerException e) {
            // A null in the property chain means there are no timestamps, and the empty list leads
            // to the time-mark branch.
            sigTimeStampList = new ArrayList<>();
        }
 
        if (sigTimeStampList != null && !sigTimeStampList.isEmpty()) {
            checkSignatureTimeStamps((SignatureTimeStamp[]) sigTimeStampList
                    .toArray(new SignatureTimeStamp[sigTimeStampList.size()]),
                    context);
        } else {
            try {
                // The absence is recorded first. Then checkTimeMark adds its own INVALID entry,
                // and its return value, even null, is appended. Exceptions from either step are
                // ignored.
                result.addSubResult("INCOMPLETE", "SignatureTimeStamp", "The SignatureTimeStamp property is not present");
                sigTimeStampList.add(checkTimeMark(signature, context));
            } catch (Exception e) {
            }
        }

        isSignatureTimeStampsOrTimeMarkRequired(sigTimeStampList);
        return result;
    }

    protected void isSignatureTimeStampsOrTimeMarkRequired(List sigTimeStampList) {
        // Adds INCOMPLETE only if the list is still empty at this point, meaning the append above
        // did not happen.
        if (sigTimeStampList.size() == 0) {
            result.addSubResult("INCOMPLETE", "SignatureTimeStamp", "XAdES-C and XAdES-T require a SignatureTimeStamps or TimeMark, as indicated by the '+' quantifier on pages 18,19.");
        }
    }

    protected Object checkTimeMark(XAdESSignature signature, XMLValidateContext context) {
        // Time marks are not supported here, so this always rates INVALID and returns null.
        result.addSubResult("INVALID", "SignatureTimeStamp", "No SignatureTimeStamp has been found and time marks are not suported in this application context");
        return null;
    }

    protected void checkSignatureTimeStamps(SignatureTimeStamp[] signatureTimeStamps, XMLValidateContext context) throws XMLSignatureException {
        if (null == signatureTimeStamps || signatureTimeStamps.length == 0) {
            result.addSubResult("INVALID", "SignatureTimeStamp", "No SignatureTimeStamp has been found");
            return;
        }
        for (int i = 0; i < signatureTimeStamps.length; ++i) {
            // Timestamps are checked in array order against this level's report.
            XAdESFormChecks.checkSignatureTimeStamp(signatureTimeStamps[i], context, this, result);
        }
    }
    
    protected void checkSignatureTimeStampTimeVsSigningTime(Date timeStampTime, Date signingTime) {
    	// Reports, as INFO only, how far the timestamp time lies after the signing time, in
    	// milliseconds. Example: 10:00:05 against 10:00:00 gives 5000, and a timestamp before
    	// signing gives a negative value. Both dates must be non-null.
    	long timeStampToSigningTime = timeStampTime.getTime() - signingTime.getTime();
        result.addSubResult("INFO", "SignatureTimeStamp", "The difference between SignatureTimeStamp's trusted time and the SigningTime is: " + timeStampToSigningTime + " ms");
    }
    
    @Override
	protected String getNoSignaturePolicyIdentifierResult() {
		return "INFO";
	}

}
