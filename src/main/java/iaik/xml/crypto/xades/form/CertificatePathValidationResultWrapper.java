package iaik.xml.crypto.xades.form;

import iaik.xml.crypto.pki.CertificatePathValidationResult;

/**
 * Wrapper for a CertificatePathValidationResult with additional information,
 * which is used as the string representation.
 */
public class CertificatePathValidationResultWrapper {

    /**
     * The wrapped result and the info are held exactly as passed in. Either may be null.
     */
    private CertificatePathValidationResult certificatePathValidationResult;
    private String info;

    /**
     * Instantiates new CertificatePathValidationResultWrapper
     * @param certificatePathValidationResult CertificatePathValidationResult to wrap
     */
    public CertificatePathValidationResultWrapper(CertificatePathValidationResult certificatePathValidationResult)
    {
        // Info starts as null, so toString returns null until setInfo is called.
        this(certificatePathValidationResult, null);
    }

    /**
     * Instantiates new CertificatePathValidationResultWrapper
     * @param certificatePathValidationResult CertificatePathValidationResult to wrap
     * @param info additional information
     */
    public CertificatePathValidationResultWrapper(CertificatePathValidationResult certificatePathValidationResult, String info) {
        this.certificatePathValidationResult = certificatePathValidationResult;
        this.info = info;
    }

    /**
     * Returns wrapped CertificatePathValidationResult
     * @return wrapped CertificatePathValidationResult
     */
    public CertificatePathValidationResult getCertificatePathValidationResult() {
        return certificatePathValidationResult;
    }

    /**
     * Returns additional information.
     * @return  additional information.
     */
    public String getInfo() {
        return info;
    }

    /**
     * Sets additional information.
     * @param info additional information.
     */
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Gets string representation of this object
     * based on {@link #getInfo()}
     * @return String representation of this object.
     */
    public String toString()
    {
        // Returns the info unchanged. That may be null, and then string concatenation prints
        // "null".
        return getInfo();
    }

}
