// Stand-in for IAIK-JCE iaik.asn1.structures.Name: a distinguished name held as the JDK's X500Principal.
package iaik.asn1.structures;

import iaik.utils.RFC2253NameParserException;
import java.security.Principal;
import javax.security.auth.x500.X500Principal;

public class Name implements Principal {
    private final X500Principal principal_;

    public Name(X500Principal principal) { principal_ = principal; }

    public String getRFC2253String() throws RFC2253NameParserException { return getName(); }

    public String getName() { return principal_.getName(X500Principal.RFC2253); }

    public boolean equals(Object o) { return o instanceof Name && principal_.equals(((Name) o).principal_); }

    public int hashCode() { return principal_.hashCode(); }

    public String toString() { return getName(); }
}
