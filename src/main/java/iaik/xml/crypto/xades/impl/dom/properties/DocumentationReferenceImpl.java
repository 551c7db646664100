package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a <code>DocumentationReference</code> element as a {@link DOMURIReference}.
 * This class captures many details of the <code>DocumentationReference</code> element and holds them as internal state.
 * 
 */
public class DocumentationReferenceImpl extends XadesDOMStructure implements DOMURIReference {

	/*
	 * URI to the reference (RFC 2396)
	 */
	private URI uri;

	/**
	 * Unmarshals a <CODE>DocumentationReference</CODE> element.
	 * To parse the contained supporting data all needed information is 
	 * provided by the given document.
	 * @param context the XML signature context to be used.
	 * @param node	the <CODE>DocumentationReference</CODE> element to unmarshal 
	 * @throws NullPointerException if parameters are NULL.
	 * @throws MarshalException	 if unmarshalling fails for some reasons. 
	 */
	public DocumentationReferenceImpl(DOMCryptoContext context, Node node) throws MarshalException {

		super(node);
		if (context == null) {
			throw new NullPointerException("Argument 'context' must not be null");
		}
				
		unmarshal(context);
		// Rejects an element whose content never set uri.
		if (this.uri == null) {
			throw new MarshalException("The content of element '" + node + "' is not complete.");
		}	
	}

	/**
	 * Creates a <CODE>DocumentationReference</CODE> element with the given URI.
	 * @param uri a non-null String in RFC2396 format representing this URI.
	 * @throws NullPointerException if <CODE>uri</CODE> parameter is <CODE>null</CODE>.
	 */
	public DocumentationReferenceImpl(String uri) {
		if (uri == null) {
			throw new NullPointerException("Argument 'uri' must not be null.");
		}
		// Parsed at construction, so a malformed URI fails here as an unchecked exception rather
		// than at marshal time.
		try {
			this.uri = new URI(uri);
		} catch (URIException ex) {
			throw new IllegalArgumentException("URI reference '" + uri + "' is not RFC 2396 complaint. " + ex.getMessage());
		}
	}

	/**
	 * Never null: both constructors either set uri or throw.
	 */
	public String getURI() {
		return this.uri.toString();
	}

	public String getType() {
		return null;
	}

	public Node getHere(){
		return super.getHere();
	}

	public String getLocalName(){
		return "DocumentationReference";
	}


	//--------- XML serialization/deserialization from here on -----------------

	protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
		Element elem = super.marshalElement(context, parent, nextSibling);
		// The URI is written as the element's text content, in the form URI.toString produces.
		DOMUtils.addTextToElement(elem, this.uri.toString());
			
		return elem;
	}
	
	/**
	 * Unmarshals this element.
	 * @param element the element to unmarshal 
	 * @param context unmarshalling context
	 * @throws MarshalException if unmarshalling fails
	 */
	protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
		super.unmarshalElement(context, element);
		// The child text is taken as the URI. A parse failure becomes a MarshalException here
		// instead of the IllegalArgumentException the value constructor throws.
		String uri = DOMUtils.getAllTextFromChildren(element);
		try {
			this.uri = new URI(uri);
		} catch (URIException ex) {
			throw new MarshalException("URI reference '" + uri + "' is not RFC 2396 complaint. " + ex.getMessage());
		}
	}



}
