package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.ResponderID;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.IOException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Straight-forward implementation of the respective ResponderID type.
 */
public final class ResponderIDImpl extends XadesDOMStructure implements ResponderID {
    /**
     * <code>ocspResponderId</code> holds the corresponding OCSP
     * ResponderId.
     */
    private iaik.x509.ocsp.ResponderID ocspResponderId;

    /**
     * Constructs new ResponderIDImpl from the specified DN String.
     */
    public ResponderIDImpl(final String dnString) {
        // The DN is parsed right away, so a string that is not RFC 2253 makes this constructor
        // throw IllegalArgumentException instead of failing later on output.
        parseName(dnString);
    }

    /**
     * Constructs new ResponderIDImpl from the specified key hash.
     */
    public ResponderIDImpl(final byte[] keyhash) {
        loadFromBytes(keyhash);
    }

    /**
     * Fills this ResponderIDImpl with the specified key hash.
     */
    private void loadFromBytes(final byte[] keyhash) {
        ocspResponderId = new iaik.x509.ocsp.ResponderID(keyhash);
    }

    /**
     * Parses the specified RFC 2253 DN String into the OCSP ResponderID.
     */
    private void parseName(final String dnString) {
        try {
            RFC2253NameParser parser = new RFC2253NameParser(dnString);

            ocspResponderId = new iaik.x509.ocsp.ResponderID(parser.parse());
        } catch (final RFC2253NameParserException e) {
            // The anonymous subclass overrides getCause so the parser exception travels with this
            // message-only exception. unmarshalStructures catches it and rethrows it as a
            // MarshalException.
            throw new IllegalArgumentException("ResponderId '" + dnString
                    + "' is not RFC 2253 complaint. " + e.getMessage()) {

                private final RFC2253NameParserException cause = e;

                @Override
                public Throwable getCause() {
                    return this.cause;
                }
            };
        }
    }

    /**
     * Constructs a ResponderIDImpl from the specified DOM node.
     * 
     * @param context The context to unmarshal this ResponderID with.
     * @param dom The DOM-Node to unmarshall.
     * @throws MarshalException If the node cannot be unmarshalled or its
     *         content is not complete.
     */
    public ResponderIDImpl(final DOMCryptoContext context, final Node dom)
            throws MarshalException {
        super(dom);

        // The context is checked before unmarshal, so a null context fails with this message and
        // not somewhere inside the unmarshalling.
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
        // A ResponderID element with no ByName or ByKey child leaves the field unset. Such an
        // empty element is rejected here.
        if (ocspResponderId == null) {
            throw new MarshalException("The content of element '" + dom + "' is not complete.");
        }
    }

    /**
     * Returns the RFC2253 DN string representation of this ResponderID or
     * <code>null</code> if the corresponding ResponderID does not include a
     * name.
     * 
     * @return The DN string representation or <code>null</code>.
     */
    @Override
    public String byName() {
        // A missing ResponderID throws here instead of returning null, because a null result
        // already means "identified by key hash".
        if (ocspResponderId == null) {
            throw new NullPointerException("Failed to parse ResponderID.");
        }

        String rfcName = null;
        Name name = ocspResponderId.getName();

        // A ResponderID in key-hash form has no name, so null is returned for it.
        if (name != null) {
            try {
                rfcName = name.getRFC2253String();
            } catch (final RFC2253NameParserException e) {

                // this should never happen.
                throw new RuntimeException("Data invariant of valid RFC2253 Strings was violated") {

                    private final RFC2253NameParserException cause;
                    {
                        this.cause = e;
                    }

                    @Override
                    public Throwable getCause() {
                        return this.cause;
                    }
                };
            }
        }

        return rfcName;
    }

    /**
     * Returns the hash of the public key that identifies this ResponderID or
     * <code>null</code> if the corresponding ResponderID does not include a
     * key hash.
     * 
     * @return The hash of the public key.
     */
    @Override
    public byte[] byKey() {
        if (ocspResponderId == null) {
            throw new NullPointerException("Failed to parse ResponderID.");
        }

        // Returns null when the ResponderID is in name form.
        return ocspResponderId.getKeyHash();
    }

    /**
     * Returns the local (qualified) name of this ResponderIDImpl.
     * 
     * @return The local name.
     */
    @Override
    public String getLocalName() {
        return "ResponderID";
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.crypto.dom.DOMStructure#isFeatureSupported(java.lang.String)
     */
    @Override
    public boolean isFeatureSupported(final String feature) {
        // a ResponderID has no special features.
        return false;
    }

    /**
     * Throws a MarshalException indicating that the ResponderID could not be
     * parsed.
     * 
     * @throws MarshalException The common MarshalException.
     */
    private static void throwParseFailure() throws MarshalException {
        throw new MarshalException("Failed to parse ResponderID.");
    }

    /**
     * Unmarshals this ResponderID.
     * 
     * @throws MarshalException If there is a problem encountered while
     *         unmarshalling this Structure.
     */
    @Override
    protected void unmarshalStructures(final NodeList nodes, final DOMCryptoContext context)
            throws MarshalException {
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node child = nodes.item(i);

                // Only element children count. Text, whitespace and comment nodes between them are
                // skipped.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // A second element child of any name is rejected, so exactly one ByName or
                    // ByKey child is accepted.
                    if (ocspResponderId != null) {
                        // already parsed.
                        throwParseFailure();
                    }
                    // Children are matched by local name only; their namespace is not checked.
                    if ("ByName".equals(child.getLocalName())) {
                        try {
                            parseName(DOMUtils.getAllTextFromChildren((Element) child));
                        } catch (final IllegalArgumentException e) {
                            // The DN parse error is kept as the cause of the MarshalException.
                            throw new MarshalException(e.getMessage(), e);
                        }
                    } else if ("ByKey".equals(child.getLocalName())) {
                        loadFromBytes(getBytesFromElement((Element) child));
                    } else {
                        // Any element other than ByName or ByKey is a parse failure.
                        throwParseFailure();
                    }
                }
            }
        } else {
            // A null child list is treated the same as bad content.
            throwParseFailure();
        }
    }

    /**
     * Creates the DOM element of this ResponderID, containing either a
     * ByName or a ByKey child element.
     */
    @Override
    public Node marshal(final DOMCryptoContext context, final Node parent,
            final Node nextSibling) throws MarshalException {
        Document doc = DOMUtils.getOwnerDocument(parent);
        // If no prefix is registered for the XAdES 1.3.2 namespace, the context's default prefix
        // is used.
        String xadesPrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context
                .getDefaultNamespacePrefix());

        Element root = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
                getQualifiedName(xadesPrefix, getLocalName()));

        // The output form follows the form this object was built with. Only one child element,
        // ByName or ByKey, is ever written.
        if (ocspResponderId.byName()) {
            Element name = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
                    getQualifiedName(xadesPrefix, "ByName"));

            DOMUtils.addTextToElement(name, byName());
            root.appendChild(name);
        } else {
            // by key
            Element byKey = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
                    getQualifiedName(xadesPrefix, "ByKey"));

            addBytesToElement(byKey, byKey(), context);
            root.appendChild(byKey);
        }

        return root;
    }

    /**
     * Returns a simple String-representation of this ResponderIDImpl.
     * <P>
     * If the this ResponderIDImpl contains a name, the encoded name String is
     * returned. Otherwise the base64 encoded key hash is returned.
     * </P>
     * 
     * @return The name or the base64 encoded key hash.
     */
    @Override
    public String toString() {
        // The name is preferred, and the Base64 key hash is the fallback. Like byName, this throws
        // if no ResponderID is set.
        String s = byName();
        String result;

        try {
            result = (s != null) ? s : DOMUtils.bytesToBase64String(byKey(), null);
        } catch (final IOException e) {
            // this should never happen.
            throw new RuntimeException() {

                private static final long serialVersionUID = 7675405300441177472L;

                private final IOException cause;
                {
                    this.cause = e;
                }

                @Override
                public Throwable getCause() {
                    return this.cause;
                }
            };
        }
        return result;
    }
}
