// Stand-in for IAIK-JCE iaik.x509.ocsp.UnknownResponseException: an OCSP response of an unsupported type.
package iaik.x509.ocsp;

public class UnknownResponseException extends Exception {
    public UnknownResponseException(String message) { super(message); }
}
