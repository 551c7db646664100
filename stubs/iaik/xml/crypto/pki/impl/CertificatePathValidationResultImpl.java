// Stand-in for IAIK XSECT iaik.xml.crypto.pki.impl.CertificatePathValidationResultImpl: a path validation result that is its own PKI module result.
package iaik.xml.crypto.pki.impl;

import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.xml.crypto.pki.CertificatePathValidationResult;

public class CertificatePathValidationResultImpl implements CertificatePathValidationResult, PKIResult {
    private final boolean keyUsageValid_;
    private final String failedReason_;
    private final int failIndex_;
    private final ValidationResult validationResult_;

    /** Creates a result; failedReason null means valid. */
    public CertificatePathValidationResultImpl(boolean keyUsageValid, String failedReason, int failIndex,
            ValidationResult validationResult) {
        keyUsageValid_ = keyUsageValid;
        failedReason_ = failedReason;
        failIndex_ = failIndex;
        validationResult_ = validationResult;
    }

    public boolean isCertificateValid() { return failedReason_ == null; }
    public boolean isKeyUsageValid() { return keyUsageValid_; }
    public String getFailedReason() { return failedReason_; }
    public int getFailIndex() { return failIndex_; }
    public ValidationResult getValidationResult() { return validationResult_; }

    /** Returns the result of the PKI module. */
    public PKIResult getPkiResult() { return this; }

    public String toString() { return isCertificateValid() ? "valid" : "invalid: " + failedReason_ + " at " + failIndex_; }
}
