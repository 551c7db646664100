// Stand-in for IAIK-JCE iaik.utils.RFC2253NameParser: parses with the JDK's X500Principal.
package iaik.utils;

import iaik.asn1.structures.Name;
import javax.security.auth.x500.X500Principal;

public class RFC2253NameParser {
    private final String name_;

    public RFC2253NameParser(String name) { name_ = name; }

    public Name parse() throws RFC2253NameParserException {
        try {
            return new Name(new X500Principal(name_));
        } catch (IllegalArgumentException e) {
            throw new RFC2253NameParserException(e.getMessage());
        }
    }
}
