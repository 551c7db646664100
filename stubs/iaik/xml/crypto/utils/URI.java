// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.utils.URI: an RFC 2396 URI checked by java.net.URI.
package iaik.xml.crypto.utils;

import java.net.URISyntaxException;

/**
 * An RFC 2396 URI that tells empty and same-document ("#id") references apart.
 */
public class URI {

    private final String uri_;

    private final java.net.URI parsed_;

    /**
     * Parses the URI.
     *
     * @throws URIException if <code>uri</code> is not an RFC 2396 URI
     */
    public URI(String uri) throws URIException {
        try {
            parsed_ = new java.net.URI(uri);
        } catch (URISyntaxException e) {
            throw new URIException(e.getMessage());
        }
        uri_ = uri;
    }

    /**
     * Tells whether this is the empty URI (the whole document).
     */
    public boolean isEmpty() {
        return uri_.length() == 0;
    }

    /**
     * Tells whether this is a same-document reference "#id".
     */
    public boolean isReference() {
        return uri_.startsWith("#");
    }

    /**
     * Returns the fragment, i.e. the Id of a same-document reference.
     */
    public String getReference() {
        return parsed_.getFragment();
    }

    public String toString() {
        return uri_;
    }
}
