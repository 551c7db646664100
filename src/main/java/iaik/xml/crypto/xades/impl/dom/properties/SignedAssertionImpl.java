package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SignedAssertion;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A representation of a <code>SignedAssertion</code> element contained in a
 * XAdES <code>SignedAssertions</code> element.
 *
 */

public class SignedAssertionImpl extends AnyType implements SignedAssertion {

    /**
     * Creates a <code>SignedAssertion</code> instance from the specified
     * parameters.
     * 
     * @param objects
     *            a list of Java Object instances.
     */
    public SignedAssertionImpl(List objects) {
	// The list goes to AnyType unchanged. What the list may contain, and how it is held, is
	// decided there.
	super(objects);
    }

    /**
     * Creates a <code>SignedAssertion</code> instance from the specified
     * element node.
     * 
     * @param context
     *            the <code>DOMCryptoContext</code> that is requesting the
     *            parsing of a XML <code>SignedAssertion</code> element.
     * @param signedAssertionNode
     *            the <code>SignedAssertion</code> <code>Node</code>
     * @throws MarshalException
     *             if an error occurs during unmarshalling the
     *             <code>SignedAssertion</code> element
     */
    public SignedAssertionImpl(DOMCryptoContext context,
	    Node signedAssertionNode) throws MarshalException {
	// Unlike the sibling classes, this constructor does not test context for null itself. The
	// context is passed straight to the inherited unmarshal.
	super(signedAssertionNode);

	unmarshal(context);
    }

    public String getLocalName() {
	return "SignedAssertion";
    }
}
