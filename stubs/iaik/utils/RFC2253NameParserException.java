// Stand-in for IAIK-JCE iaik.utils.RFC2253NameParserException: a malformed RFC 2253 name.
package iaik.utils;

public class RFC2253NameParserException extends Exception {
    public RFC2253NameParserException(String message) { super(message); }
}
