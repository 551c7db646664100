// Stand-in for IAIK-PKI iaik.pki.PKIException: the checked exception of the PKI module.
package iaik.pki;

public class PKIException extends Exception {
}
