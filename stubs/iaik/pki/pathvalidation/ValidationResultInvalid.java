// Stand-in for IAIK-PKI iaik.pki.pathvalidation.ValidationResultInvalid: an invalid path and the status of the failing certificate.
package iaik.pki.pathvalidation;

import iaik.pki.revocation.CertStatus;

public class ValidationResultInvalid implements ValidationResult {
    private final CertStatus status_;

    public ValidationResultInvalid(CertStatus status) { status_ = status; }

    /** Returns the revocation status of the failing certificate. */
    public CertStatus getCertificateStatus() { return status_; }
}
