// Stand-in for IAIK-JCE iaik.asn1.structures.GeneralName: wraps BouncyCastle's GeneralName.
package iaik.asn1.structures;

public class GeneralName {
    private final org.bouncycastle.asn1.x509.GeneralName name_;

    public GeneralName(org.bouncycastle.asn1.x509.GeneralName name) { name_ = name; }

    public String toString() { return name_.getName().toString(); }
}
