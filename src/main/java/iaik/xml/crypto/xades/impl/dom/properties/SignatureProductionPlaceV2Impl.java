package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignatureProductionPlaceV2;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * A representation of a <code>SignatureProductionPlaceV2</code> element
 * contained in a XAdES <code>SignedSignatureProperties</code> element.
 *
 */
public class SignatureProductionPlaceV2Impl extends XadesDOMStructure implements
		SignatureProductionPlaceV2 {

	/* the city where the signature production took place */
	protected String city_;

	/* the state or province where the signature production took place */
	protected String stateOrProvince_;

	/* the postal code where the signature production took place */
	protected String postalCode_;

	/* the country name where the signature production took place */
	protected String countryName_;

	/* the street address where the signature production took place */
	protected String streetAddress_;

	/**
	 * Creates a <code>SignatureProductionPlaceV2</code> instance from the
	 * specified parameters.
	 * 
	 * @param city
	 *            the city where the signature production took place
	 * @param streetAddress
	 *            the street address where the signature production took place
	 * @param stateOrProvince
	 *            the state or province where the signature production took
	 *            place
	 * @param postalCode
	 *            the postal code where the signature production took place
	 * @param countryName
	 *            the country name where the signature production took place
	 */
	public SignatureProductionPlaceV2Impl(String city, String streetAddress,
			String stateOrProvince, String postalCode, String countryName) {
		// Only non-null, non-empty values are stored; an empty string is treated like null. For
		// example, ("", null, "", "1010", "") keeps just postalCode_ and leaves the other four
		// fields null.
		boolean allEmpty = true;
		if (city != null && city.length() > 0) {
			city_ = city;
			allEmpty = false;
		}
		if (streetAddress != null && streetAddress.length() > 0) {
			streetAddress_ = streetAddress;
			allEmpty = false;
		}
		if (stateOrProvince != null && stateOrProvince.length() > 0) {
			stateOrProvince_ = stateOrProvince;
			allEmpty = false;
		}
		if (postalCode != null && postalCode.length() > 0) {
			postalCode_ = postalCode;
			allEmpty = false;
		}
		if (countryName != null && countryName.length() > 0) {
			countryName_ = countryName;
			allEmpty = false;
		}

		// If no argument passed the filter, the instance would marshal to an element with no
		// children, so construction is refused instead.
		if (allEmpty)
			throw new IllegalArgumentException(
					"At least one parameter must be not null and not empty.");

	}

	/**
	 * Creates a <code>SignatureProductionPlaceV2</code> instance from the
	 * specified element node.
	 * 
	 * @param context
	 *            the <code>DOMCryptoContext</code> that is requesting the
	 *            parsing of a XML <code>SignatureProductionPlaceV2</code>
	 *            element. Cannot be <code>null</code>.
	 * @param signatureProductionPlaceV2Node
	 *            the <code>SignatureProductionPlaceV2</code>
	 *            <code>Node</code>.
	 * @throws MarshalException
	 *             if an error occurs during unmarshalling the
	 *             <code>SignatureProductionPlaceV2</code> element
	 */
	public SignatureProductionPlaceV2Impl(DOMCryptoContext context,
			Node signatureProductionPlaceV2Node) throws MarshalException {
		super(signatureProductionPlaceV2Node);
		// Checked after super(...), which must come first. Instances built this way are not held
		// to the at-least-one rule of the value constructor. Their fields take whatever text the
		// children yield.
		if (context == null)
			throw new NullPointerException(
					"Argument 'context' must not be null");

		unmarshal(context);

	}

	/**
	 * {@inheritDoc}
	 */
	public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
			throws MarshalException {
		Node ret = super.marshal(context, parent, nextSibling);
		Document doc = ret.getOwnerDocument();
		// One prefix is used for all children. The context's default prefix is used when the XAdES
		// namespace has no mapping.
		String prefix = context.getNamespacePrefix(
				"http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix());
		String namespace = "http://uri.etsi.org/01903/v1.3.2#";

		// Children follow the fixed order City, StreetAddress, StateOrProvince, PostalCode,
		// CountryName. StreetAddress goes second, between City and StateOrProvince.
		if (city_ != null) {
			Element elem = doc.createElementNS(namespace,
					getQualifiedName(prefix, "City"));
			DOMUtils.addTextToElement(elem, city_);
			ret.appendChild(elem);
		}

		// Only StreetAddress is also tested for emptiness here. The other fields are written
		// whenever they are non-null, so an empty string held by one of them still yields a child
		// element.
		if (streetAddress_ != null && streetAddress_.length() > 0) {
			Element elem = doc.createElementNS(namespace,
					getQualifiedName(prefix, "StreetAddress"));
			DOMUtils.addTextToElement(elem, streetAddress_);
			ret.appendChild(elem);
		}

		if (stateOrProvince_ != null) {
			Element elem = doc.createElementNS(namespace,
					getQualifiedName(prefix, "StateOrProvince"));
			DOMUtils.addTextToElement(elem, stateOrProvince_);
			ret.appendChild(elem);
		}

		if (postalCode_ != null) {
			Element elem = doc.createElementNS(namespace,
					getQualifiedName(prefix, "PostalCode"));
			DOMUtils.addTextToElement(elem, postalCode_);
			ret.appendChild(elem);
		}

		if (countryName_ != null) {
			Element elem = doc.createElementNS(namespace,
					getQualifiedName(prefix, "CountryName"));
			DOMUtils.addTextToElement(elem, countryName_);
			ret.appendChild(elem);
		}
		return ret;
	}

	/**
	 * Unmarshal <code>SignatureProductionPlaceV2</code>'s child elements.
	 * 
	 * @param nodes
	 *            a <code>NodeList</code> containing the child elements of the
	 *            <code>SignatureProductionPlaceV2</code> element.
	 * @param context
	 *            the <code>DOMCryptoContext</code> that is requesting the
	 *            unmarshalling
	 * @throws MarshalException
	 *             if an error occurs while unmarshalling child elements
	 */
	protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context)
			throws MarshalException {
		// A null list reads nothing and leaves every field untouched.
		if (nodes == null)
			return;

		for (int i = 0; i < nodes.getLength(); i++) {
			Node current = nodes.item(i);
			// Non-element nodes and elements from other namespaces are skipped. The constant-first
			// equals below tolerates a null namespace URI.
			if (current.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!"http://uri.etsi.org/01903/v1.3.2#".equals(current.getNamespaceURI()))
				continue;

			// decode XMLStructures...

			if (current.getLocalName().equals("City"))
				city_ = DOMUtils.getAllTextFromChildren((Element) current);
			// The tests are independent, so a repeated child overwrites the earlier value and the
			// last one wins. Unknown local names are ignored.
			if (current.getLocalName().equals("StreetAddress"))
				streetAddress_ = DOMUtils
						.getAllTextFromChildren((Element) current);
			if (current.getLocalName().equals("StateOrProvince"))
				stateOrProvince_ = DOMUtils
						.getAllTextFromChildren((Element) current);
			if (current.getLocalName().equals("PostalCode"))
				postalCode_ = DOMUtils.getAllTextFromChildren((Element) current);
			if (current.getLocalName().equals("CountryName"))
				countryName_ = DOMUtils
						.getAllTextFromChildren((Element) current);
		}
	}

	/**
	 * Each getter returns null for any part that was empty, absent or never read.
	 */
	public String getLocalName() {
		return "SignatureProductionPlaceV2";
	}

	public String getCity() {
		return city_;
	}

	public String getStreetAddress() {
		return streetAddress_;
	}

	public String getStateOrProvince() {
		return stateOrProvince_;
	}

	public String getPostalCode() {
		return postalCode_;
	}

	public String getCountryName() {
		return countryName_;
	}

}
