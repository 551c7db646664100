// Stand-in for IAIK-JCE iaik.asn1.CodingException: checked exception for ASN.1 (de)coding errors.
package iaik.asn1;

public class CodingException extends Exception {
    public CodingException(String message) { super(message); }
}
