package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An implementation of the {@link DataObjectFormat} interface.
 * This class captures many details of the <code>DataObjectFormat</code> element and holds them as internal state.
 * 
 */
public class DataObjectFormatImpl extends XadesDOMStructure  implements DataObjectFormat {

	/**
	 * Description of the object
	 */
	private String description;
	/**
	 * Object identifier of the object.
	 */
	private ObjectIdentifierImpl objectIdentifier;
	/**
	 * MIME Type of the object
	 */
	private String mimeType;
	/**
	 * Encoding mechanism used to serialize the object
	 */
	private String encoding;

	/**
	 * URI of the signed object
	 */
	private String objectReference;
	

	/**
	 * Unmarshals a <CODE>DataObjectFormat</CODE> element.
	 * To parse the contained supporting data all needed information is 
	 * provided by the given document.
	 * @param context the XML signature context to be used.
	 * @param node	the <CODE>DataObjectFormat</CODE> element to unmarshal 
	 * @throws NullPointerException if parameters are NULL.
	 * @throws MarshalException	 if unmarshalling fails for some reasons.
	 */
	public DataObjectFormatImpl(DOMCryptoContext context, Node node) throws MarshalException {

		// After unmarshalling every field may be absent. objectReference stays null when the
		// ObjectReference attribute is missing.
		super(node);
		if (context == null) {
			throw new NullPointerException("Argument 'context' must not be null");
		}
				
		unmarshal(context);
	}

	/**
	 * Creates a <CODE>DataObjectFormat</CODE> element with the given values.
	 *
	 * @param description the detailed description of the signed data object
	 * @param objectIdentifier the URI from a standardized specification and to qualify a data object in its context
	 * @param mimeType the mime type of the signed data object.
	 * @param encoding	the encoding mechanism of the signed data object.
	 * @param objectReference	the referenced signed object.
	 */
	public DataObjectFormatImpl(String description, ObjectIdentifierImpl objectIdentifier, String mimeType, String encoding,
								String objectReference) {

		this.description = description;
		// The identifier object passed in is itself renamed, so it marshals as an ObjectIdentifier
		// element.
		if (objectIdentifier != null) {
			this.objectIdentifier = objectIdentifier;
			this.objectIdentifier.setLocalName("ObjectIdentifier");
		}
		this.mimeType = mimeType;
		this.encoding = encoding;
		
		// The ObjectReference attribute is written on every marshal, so a value is required. The
		// check runs after the other fields are already set.
		if (objectReference == null) { 
			throw new NullPointerException("Argument 'objectReference' must not be null");
		}
		this.objectReference = objectReference;
	}

	public String getDescription() {
		return this.description;
	}

	public ObjectIdentifier getObjectIdentifier() {
		return this.objectIdentifier;
	}

	public String getMIMEType() {
		return this.mimeType;
	}
	
	public String getEncoding() {
		return this.encoding;
	}
	
	public URIReference getObjectReference() {
		// Builds a new reference on each call, with this structure's node as the here node and no
		// type.
		return new ObjectReference(this.getNode(), this.objectReference, null);
	}

	public String getLocalName() {
		return "DataObjectFormat";
	}

	
	//--------- XML serialization/deserialization from here on -----------------
	/**
	 * Marshals the ObjectReference attribute to the given Element.
	 *
	 * @param element Element to marshal the ObjectReference attribute to
	 *
	 */
	protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {

		super.marshalAttributes(context, element);
		
		// Written unconditionally as an attribute with an empty namespace.
		Attr objectReference = DOMUtils.getOwnerDocument(element).createAttributeNS("", "ObjectReference");
		objectReference.setValue(this.objectReference);
		element.setAttributeNodeNS(objectReference);

	}

	/**
	 * Unmarshals the element's attributes.
	 *
	 * @param attributes the attributes to unmarshal
	 * @throws MarshalException if unmarshalling fails for some reasons.
	 */
	protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {

		// Looked up with a null namespace, so only an unqualified ObjectReference attribute is
		// found.
		Attr attr = (Attr) attributes.getNamedItemNS(null, "ObjectReference");
		this.objectReference = (attr != null) ? attr.getValue() : null;
		
		super.unmarshalAttributes(attributes, context);
	}
	
	
	/**
	 * Marshals this <code>XMLStructure</code> to a <code>Node</code>.
	 *
	 * @param context the <code>XMLCryptoContext</code> that contains
	 *				the context information for this marshalling operation
	 * @param parent the parent <code>Node</code> to which this
	 *				<code>XMLStructure</code> will be marshalled
	 * @param nextSibling the <code>Node</code> that succeeds the
	 *				newly created <code>Node</code> (optional,
	 *				may be <code>null</code>). If not <code>null</code>,
	 *				the marshalled representation should be
	 *				inserted in <code>parent</code> immediately before
	 *				<code>nextSibling</code>
	 *
	 * @throws MarshalException if an exception occurred during
	 *		 the marshalling process
	 */
	public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
					throws MarshalException {
		// Children are appended in the order Description, ObjectIdentifier, MimeType, Encoding,
		// each only when set. Reordering these blocks changes the produced element.
		Node node = super.marshal(context, parent, nextSibling);
		
		if (this.description != null) {
			Element descElem = DOMUtils.getOwnerDocument(parent).createElementNS("http://uri.etsi.org/01903/v1.3.2#", 
					getQualifiedName(context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix()),
						"Description"));
			DOMUtils.addTextToElement(descElem, this.description);
			node.appendChild(descElem);
		}
		if (this.objectIdentifier != null) {
			// Registered through the superclass directly because the field already holds the
			// identifier. It is marshalled with no next sibling, so it goes after Description.
			super.putChildStructure(this.objectIdentifier);
			objectIdentifier.marshal(context, this.getNode(), null);
		}
		if (this.mimeType != null) {
			Element mimeTypeElem = DOMUtils.getOwnerDocument(parent).createElementNS("http://uri.etsi.org/01903/v1.3.2#", 
					getQualifiedName(context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix()),
						"MimeType"));
			DOMUtils.addTextToElement(mimeTypeElem, this.mimeType);
			node.appendChild(mimeTypeElem);
		}
		if (this.encoding != null) {
			Element encodingElem = DOMUtils.getOwnerDocument(parent).createElementNS("http://uri.etsi.org/01903/v1.3.2#", 
					getQualifiedName(context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix()),
						"Encoding"));
			DOMUtils.addTextToElement(encodingElem, this.encoding);
			node.appendChild(encodingElem);
		}
		
		return node;
	}
	
	/**
	 * Unmarshals all child elements.
	 * @param structureNodes the nodes to unmarshal
	 * @param context unmarshalling context
	 * @throws MarshalException
	 */
	protected void unmarshalStructures(NodeList structureNodes, DOMCryptoContext context) throws MarshalException {
		if (structureNodes == null) {
			return;
		}
		for (int i = 0; i < structureNodes.getLength(); i++) {
			Node node = structureNodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// Only elements in the XAdES 1.3.2 namespace are read. Text, comments and foreign
			// elements are skipped.
			if (!"http://uri.etsi.org/01903/v1.3.2#".equals(node.getNamespaceURI())) {
				continue;
			}
			if (node.getLocalName().equals("Description")) {
				this.description = DOMUtils.getAllTextFromChildren((Element) node);

			} else if (node.getLocalName().equals("MimeType")) {
				this.mimeType = DOMUtils.getAllTextFromChildren((Element) node);

			} else if (node.getLocalName().equals("Encoding")) {
				this.encoding = DOMUtils.getAllTextFromChildren((Element) node);

			}
			else {
				// Any other element becomes a structure through getInstance, and a null result is
				// dropped. An ObjectIdentifier reaches its field through putChildStructure.
				DOMStructure domStructure = getInstance(node, context);
				if (domStructure != null)
					this.putChildStructure(domStructure);
			}
		}		
	}

	protected void putChildStructure(DOMStructure structure) throws MarshalException {
		super.putChildStructure(structure);
		// A later ObjectIdentifier child replaces an earlier one.
		if (structure instanceof ObjectIdentifierImpl) {
			this.objectIdentifier = (ObjectIdentifierImpl) structure;
		}
	}
	
	/**
	 * Simple class implementing a {@link URIReference} to represent the object this {@link DataObjectFormat} belongs to.
	 */
	public static class ObjectReference implements DOMURIReference {

		/**
		 * Values are returned as given, null included.
		 */
		private Node here;
		private String uri;
		private String type;

		public ObjectReference(Node here, String uri, String type) {
			this.here = here;
			this.uri = uri;
			this.type = type;
		}

		public Node getHere(){
			return this.here;
		}

		public String getURI() {
			return this.uri;
		}

		public String getType() {
			return this.type;
		}
	}
}
