// Stand-in for IAIK XSECT iaik.xml.crypto.pki.CertificatePathValidationException: a path validation could not be performed.
package iaik.xml.crypto.pki;

public class CertificatePathValidationException extends Exception {

    public CertificatePathValidationException(String message, Throwable cause) { super(message, cause); }
}
