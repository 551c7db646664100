package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.SPDocSpecification;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * An object identifier written as SPDocSpecification in the XAdES 1.4.1 namespace. All content
 * handling is inherited from ObjectIdentifierImpl.
 */
public class SPDocSpecificationImpl extends ObjectIdentifierImpl implements SPDocSpecification {

    /**
     * Creates an SPDocSpecificationImpl from the specified DOM element.
     * 
     * @param context The context to unmarshal this SPDocSpecificationImpl with.
     * @param dom The DOM-Node to unmarshall.
     * @throws MarshalException Error creating the SPDocSpecificationImpl.
     */
    public SPDocSpecificationImpl(final DOMCryptoContext context, final Node dom)
            throws MarshalException {
        super(context, dom);
    }

    /**
     * Creates an SPDocSpecificationImpl.
     * 
     * @param idString The string formatted URI with the identifier that
     *        qualifies the signature policy.
     * @param qualifier The optional qualifier of the identifier. May be
     *        <code>null</code> indicating that the qualifier is not present.
     * @param idDescription The description of the rules of the signature
     *        policy.
     * @param documentationReferences References to the documents of the
     *        signature policy.
     */
    public SPDocSpecificationImpl(final String idString, final Identifier.Qualifier qualifier,
            final String idDescription, final List documentationReferences) {
        super(idString, qualifier, idDescription, documentationReferences);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.crypto.XMLStructure#getLocalName()
     */
    @Override
    public String getLocalName() {
        return "SPDocSpecification";
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.crypto.XMLStructure#getNamespace()
     */
    @Override
    public String getNamespace() {
        // This element belongs to the 1.4.1 namespace, not the 1.3.2 namespace used by most XAdES
        // properties.
        return "http://uri.etsi.org/01903/v1.4.1#";
    }
}
