package iaik.xml.crypto.xades.form;

import iaik.xml.crypto.xades.XAdESSignature;

import java.util.Date;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Abstract root of the XAdES form validators (BES, EPES, T, C, X, XL, A and
 * the baseline profiles).
 */
public abstract class Form {

    /**
     * Validates the given signature against this form.
     * @param signature XAdESSignature object to validate.
     * @param context XMLValidateContext validation context.
     * @return validation result of this form.
     * @throws XMLSignatureException
     * @throws URIReferenceException
     * @throws TransformException
     */
    public abstract XAdESFormValidationResult validate(XAdESSignature signature, XMLValidateContext context)
        throws XMLSignatureException, URIReferenceException, TransformException;

    /**
     * Returns the validation result of this form.
     * @return the validation result of this form
     */
    public abstract XAdESFormValidationResult getResult();

    /**
     * Adds a reason, found outside this form, why the validation is incomplete.
     * @param reason the reason
     */
    public abstract void addExternalIncompleteReason(String reason);

    /**
     * Returns the time of the latest signature time stamp checked so far.
     * @return the time, null in forms without signature time stamps
     */
    protected Date getLatestSignatureTimeStampTime() {
        // Default for forms that check no signature time stamps. Forms that do check them override
        // this, so callers must handle null.
        return null;
    }
}
