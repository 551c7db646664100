// Stand-in for IAIK XSECT iaik.xml.crypto.pki.CertificatePathValidationResult: the outcome of a certificate path validation.
package iaik.xml.crypto.pki;

public interface CertificatePathValidationResult {

    /** Returns true if the path is valid. */
    boolean isCertificateValid();

    /** Returns true if the end entity has the required key usage. */
    boolean isKeyUsageValid();

    /** Returns why the path is invalid: "REVOCATION", "CHAINING", "CERTIFICATE EXPIRED", "CERTIFICATE NOT YET VALID"; null if valid. */
    String getFailedReason();

    /** Returns the index in the path (0 = end entity) of the failing certificate, -1 if none. */
    int getFailIndex();
}
