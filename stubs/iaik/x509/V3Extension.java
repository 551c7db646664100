// Stand-in for IAIK-JCE iaik.x509.V3Extension: base class of the X.509 v3 extensions returned by X509CRL.getExtension.
package iaik.x509;

public abstract class V3Extension {
}
