// Stand-in for IAIK-JCE iaik.x509.ocsp.Response: the response carried in an OCSPResponse.
package iaik.x509.ocsp;

public interface Response {
}
