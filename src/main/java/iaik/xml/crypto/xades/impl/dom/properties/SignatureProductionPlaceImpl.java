package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A representation of a XAdES <code>SignatureProductionPlace</code> element.
 */

public class SignatureProductionPlaceImpl extends XadesDOMStructure implements
		SignatureProductionPlace {

	/** The city where the signature production took place. */
	private String city;

	/** The state or province where the signature production took place. */
	private String stateOrProvince;

	/** The postal code where the signature production took place. */
	private String postalCode;

	/** The country name where the signature production took place. */
	private String countryName;

	/**
	 * Creates a <code>SignatureProductionPlace</code> instance from the
	 * specified parameters.
	 * 
	 * @param city
	 *            the city where the signature production took place
	 * @param stateOrProvince
	 *            the state or province where the signature production took
	 *            place
	 * @param postalCode
	 *            the postal code where the signature production took place
	 * @param countryName
	 *            the country name where the signature production took place
	 */
	public SignatureProductionPlaceImpl(String city, String stateOrProvince,
			String postalCode, String countryName) {
		// Values are stored exactly as given. A null field is left out when marshalling. An empty
		// string still produces a child element, because marshal tests only for null.
		this.city = city;
		this.stateOrProvince = stateOrProvince;
		this.postalCode = postalCode;
		this.countryName = countryName;
	}

	/**
	 * Creates a <code>SignatureProductionPlace</code> instance from the
	 * specified element node.
	 * 
	 * @param context
	 *            the <code>DOMCryptoContext</code> that is requesting the
	 *            parsing of a XML <code>SignatureProductionPlace</code>
	 *            element. Cannot be <code>null</code>.
	 * @param signatureProductionPlaceNode
	 *            the <code>SignatureProductionPlace</code> <code>Node</code>.
	 * @throws MarshalException
	 *             if an error occurs during unmarshalling the
	 *             <code>SignatureProductionPlace</code> element
	 */

	public SignatureProductionPlaceImpl(DOMCryptoContext context,
			Node signatureProductionPlaceNode) throws MarshalException {
		super(signatureProductionPlaceNode);
		// This check can only follow super(...), which Java requires to come first. A null context
		// is therefore rejected after the node has already been handed to the superclass.
		if (context == null)
			throw new NullPointerException(
					"Argument 'context' must not be null");

		// Reading the element's content is left to the inherited unmarshal. Each field stays null
		// unless unmarshalStructures assigns it.
		unmarshal(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLocalName() {
		return "SignatureProductionPlace";
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCity() {
		return city;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getStateOrProvince() {
		return stateOrProvince;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCountryName() {
		return countryName;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		// A null field appears as the text "null" in this output.
		StringBuffer sb = new StringBuffer();
		sb.append("City : " + city + "\n");
		sb.append("StateOrProvince : " + stateOrProvince + "\n");
		sb.append("Postalcode : " + postalCode + "\n");
		sb.append("CountryName : " + countryName + "\n");
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
			throws MarshalException {
		Node ret = super.marshal(context, parent, nextSibling);
		Document doc = ret.getOwnerDocument();
		// getNamespacePrefix returns the context's default prefix when no prefix is mapped for the
		// XAdES namespace. The same prefix is used for every child element.
		String prefix = context.getNamespacePrefix(
				"http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix());
		String namespace = "http://uri.etsi.org/01903/v1.3.2#";

		// Children are appended to the element returned by super.marshal in the fixed order City,
		// StateOrProvince, PostalCode, CountryName. Keep this order when adding fields.
		if (city != null) {
			Element elem = doc.createElementNS(namespace,
					getQualifiedName(prefix, "City"));
			DOMUtils.addTextToElement(elem, city);
			ret.appendChild(elem);
		}

		if (stateOrProvince != null) {
			Element elem = doc.createElementNS(namespace,
					getQualifiedName(prefix, "StateOrProvince"));
			DOMUtils.addTextToElement(elem, stateOrProvince);
			ret.appendChild(elem);
		}

		if (postalCode != null) {
			Element elem = doc.createElementNS(namespace,
					getQualifiedName(prefix, "PostalCode"));
			DOMUtils.addTextToElement(elem, postalCode);
			ret.appendChild(elem);
		}

		if (countryName != null) {
			Element elem = doc.createElementNS(namespace,
					getQualifiedName(prefix, "CountryName"));
			DOMUtils.addTextToElement(elem, countryName);
			ret.appendChild(elem);
		}
		return ret;
	}

	/**
	 * Unmarshal <code>SignatureProductionPlace</code>'s child elements.
	 * 
	 * @param nodes
	 *            a <code>NodeList</code> containing the child elements of the
	 *            <code>SignatureProductionPlace</code> element.
	 * @param context
	 *            the <code>DOMCryptoContext</code> that is requesting the
	 *            unmarshalling
	 * @throws MarshalException
	 *             if an error occurs while unmarshalling child elements
	 */
	protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context)
			throws MarshalException {
		// A null list reads nothing and leaves every field as it was.
		if (nodes == null)
			return;

		for (int i = 0; i < nodes.getLength(); i++) {
			// Text, comment and other non-element nodes are skipped, and so are elements from any
			// other namespace.
			Node current = nodes.item(i);
			if (current.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// The constant stands first so that a null namespace URI, as on nodes from a parser
			// that is not namespace aware, gives false instead of a NullPointerException.
			if (!"http://uri.etsi.org/01903/v1.3.2#".equals(current.getNamespaceURI()))
				continue;

			// decode XMLStructures...

			if (current.getLocalName().equals("City"))
				city = DOMUtils.getAllTextFromChildren((Element) current);
			// These tests are independent rather than else-if. A repeated child overwrites the
			// value read before it, so the last one wins. Unknown local names are ignored.
			if (current.getLocalName().equals("StateOrProvince"))
				stateOrProvince = DOMUtils
						.getAllTextFromChildren((Element) current);
			if (current.getLocalName().equals("PostalCode"))
				postalCode = DOMUtils.getAllTextFromChildren((Element) current);
			if (current.getLocalName().equals("CountryName"))
				countryName = DOMUtils
						.getAllTextFromChildren((Element) current);
		}
	}

}
