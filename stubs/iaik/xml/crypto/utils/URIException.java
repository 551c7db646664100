// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.utils.URIException: thrown for a string that is not an RFC 2396 URI.
package iaik.xml.crypto.utils;

/**
 * Thrown for a string that is not an RFC 2396 URI.
 */
public class URIException extends Exception {

    /**
     * Creates an exception with the given message.
     */
    public URIException(String message) {
        super(message);
    }
}
