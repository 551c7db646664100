// Stand-in for IAIK-JCE iaik.x509.extensions.CRLNumber: the CRL number extension (OID 2.5.29.20) and its value.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import java.math.BigInteger;

public class CRLNumber extends V3Extension {
    public static ObjectID oid = new ObjectID("2.5.29.20");
    private final BigInteger number_;

    public CRLNumber(BigInteger number) { number_ = number; }

    public BigInteger getCRLNumber() { return number_; }
}
