// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.utils.MatchDistinguishedName: compares names by the JDK's X500Principal canonical form.
package iaik.xml.crypto.utils;

import java.security.Principal;
import javax.security.auth.x500.X500Principal;

/**
 * Compares X.500 distinguished names.
 */
public class MatchDistinguishedName {

    private MatchDistinguishedName() {
    }

    /**
     * Tells whether <code>name</code> and the RFC 2253 string denote the same distinguished name.
     */
    public static boolean equals(Principal name, String rfc2253Name) {
        try {
            X500Principal principal = (name instanceof X500Principal) ? (X500Principal) name
                : new X500Principal(name.getName());
            return principal.getName(X500Principal.CANONICAL).equals(
                new X500Principal(rfc2253Name).getName(X500Principal.CANONICAL));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
