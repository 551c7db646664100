// Stand-in for IAIK-JCE iaik.x509.X509ExtensionInitException: an X.509 extension that cannot be decoded.
package iaik.x509;

public class X509ExtensionInitException extends Exception {
    public X509ExtensionInitException(String message) { super(message); }
}
