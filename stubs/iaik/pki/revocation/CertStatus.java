// Stand-in for the IAIK-PKI revocation status of a certificate (name invented): "Good", "Revoked" or "Unknown".
package iaik.pki.revocation;

public class CertStatus {
    private final String code_;

    public CertStatus(String code) { code_ = code; }

    /** Returns the status code: "Good", "Revoked" or "Unknown". */
    public String getStatusCode() { return code_; }
}
