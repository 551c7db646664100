package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A representation of a <code>SignedAssertions</code> element contained in a
 * XAdES <code>SignerRole</code> element.
 */

public class SignedAssertionsImpl extends XadesDOMStructure {

    private List signedAssertions;

    /**
     * The XAdES <code>SignedAssertion</code>s LocalName String
     */
    public static final String LOCAL_NAME = "SignedAssertions";

    /**
     * Creates a <code>SignedAssertions</code> instance from the
     * specified parameters.
     * 
     * @param signedAssertions
     *            a <code>List</code> of XAdES <code>SignedAssertion</code>s.
     *            Each entry must be immutable and must be a
     *            <code>SignedAssertion</code>.
     * 
     */
    public SignedAssertionsImpl(List signedAssertions) {
	// Entries are copied through Utils.copyList with SignedAssertionImpl as the element class.
	// That class is resolved by name on first use and then cached in signedAssertionImplClass for
	// later instances.
	this.signedAssertions = Utils.copyList(signedAssertions,
		signedAssertionImplClass == null ? (signedAssertionImplClass = loadClass("iaik.xml.crypto.xades.impl.dom.properties.SignedAssertionImpl"))
			: signedAssertionImplClass, LOCAL_NAME, false, false);
    }

    /**
     * Creates a <code>SignedAssertions</code> instance from the
     * specified element node.
     * 
     * @param context
     *            the <code>DOMCryptoContext</code> that is requesting the
     *            parsing of a XML <code>SignedAssertions</code>
     *            element. Cannot be <code>null</code>.
     * @param signedAssertionsNode
     *            the <code>SignedAssertions</code> <code>Node</code>
     * @throws MarshalException
     *             if an error occurs during unmarshalling the
     *             <code>SignedAssertions</code> element or if it
     *             contains no <code>SignedAssertion</code>
     */
    public SignedAssertionsImpl(DOMCryptoContext context,
	    Node signedAssertionsNode) throws MarshalException {
	super(signedAssertionsNode);
	if (context == null)
	    throw new NullPointerException(
		    "Argument 'context' must not be null");

	// putChildStructure appends to this list, so the list has to exist before unmarshal runs.
	signedAssertions = new ArrayList();

	unmarshal(context);

	// At least one SignedAssertion child is required. The message embeds the node's toString().
	if (signedAssertions.isEmpty())
	    throw new MarshalException("The content of element '"
		    + signedAssertionsNode + "' is not complete.");
    }

    /**
     * Returns an unmodifiable view of the contained
     * <code>SignedAssertion</code>s.
     */
    public List getSignedAssertions() {
	// The view reflects later additions, but callers cannot modify the list through it.
	return Collections.unmodifiableList(signedAssertions);
    }

    /**
     * {@inheritDoc}
     */
    public String getLocalName() {
	return LOCAL_NAME;
    }

    /**
     * {@inheritDoc}
     */
    protected List getChildStructures() {
	List l = super.getChildStructures();
	// SignedAssertions are added after whatever the superclass supplies, in list order.
	l.addAll(signedAssertions);
	return l;
    }

    /**
     * {@inheritDoc}
     */
    protected void putChildStructure(DOMStructure child)
	    throws MarshalException {
	super.putChildStructure(child);
	// Other child types reach only the superclass and are not kept here.
	if (child instanceof SignedAssertionImpl)
	    signedAssertions.add(child);
    }

    /**
     * Filled lazily by the value constructor and null until then.
     */
    static Class signedAssertionImplClass;

    // loads the named class, turning a missing class into an error
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException ex) {

	    // The checked exception is turned into an Error, so callers need not declare it. Only the
	    // message is carried over, not the cause.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

}
