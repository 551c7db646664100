package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implementation of Identifier type. To uniquely identify a resource, a resource identifier is
 * often required. The identifier is an RFC 2396 compliant URI with an optional qualifier
 * indicating whether it is an OID encoded as a URI or as a URN.
 * 
 * @see Identifier
 */
public class IdentifierImpl extends XadesDOMStructure implements Identifier,
    DOMURIReference {

  /**
   * RFC 2396 compliant URI value (can only be an URI).
   */
  protected URI uri_;

  /**
   * Value of attribute Qualifier.
   */
  protected Qualifier qualifier_;

  /**
   * Creates an instance of IdentifierImpl from the DOM interface.
   * 
   * @param context_
   *          An DOM-specific implementation of XMLCryptoContext.
   * @param data_
   *          The corresponding DOM Element.
   * @throws MarshalException
   *           in case of a parsing error
   */
  public IdentifierImpl(final DOMCryptoContext context_, final Node data_)
      throws MarshalException {
    super(data_);

    if (context_ == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Unmarshal the element
    unmarshal(context_);

    // A missing or unparsable URI is fatal, so every instance holds a non-null uri_ and getURI
    // never dereferences null.
    if (this.uri_ == null) {
      throw new MarshalException("The content of element '" + data_ + "' is not complete.");
    }
  }

  /**
   * Creates an instance of IdentifierImpl from the API.
   * 
   * @param qualifier
   *          Optional attribute to indicate whether the URI shall be treated as an untyped
   *          identifier, or an OID encoded as a URI or an OID encoded as an URN.
   * @param uri
   *          RFC 2396 compliant URI value.
   */
  public IdentifierImpl(Qualifier qualifier, String uri) {
    if (uri == null) {
      throw new NullPointerException("Argument 'uri' must not be null.");
    } else {
      try {
        // Parsed at construction so an invalid URI fails here with IllegalArgumentException rather
        // than later when marshalling.
        this.uri_ = new URI(uri);
      } catch (URIException e) {
        throw new IllegalArgumentException("Argument 'uri' is not RFC 2396 complaint. " + e.getMessage()); 
      }
    }
    // Qualifier may be null, meaning an untyped identifier; no Qualifier attribute is then
    // written.
    this.qualifier_ = qualifier;
  }

  public String getURI() {
    return this.uri_.toString();
  }

  public Qualifier getQualifier() {
    return this.qualifier_;
  }

  /**
   * Identifier carries no Type, so this is always null.
   */
  public String getType() {
    return null;
  }

  public String getLocalName() {
    return "Identifier";
  }

  public Node getHere() {
    return super.getHere();
  }

  protected Element marshalElement(final DOMCryptoContext context, final Node parent,
      final Node localTarget) throws MarshalException
  {
    Element e = super.marshalElement(context, parent, localTarget);
    DOMUtils.addTextToElement(e, this.uri_.toString());
    return e;
  }

  protected void unmarshalElement(final DOMCryptoContext context, final Element parent)
      throws MarshalException {
    super.unmarshalElement(context, parent);

    // All child text is concatenated and parsed as one URI; a value that does not parse aborts
    // unmarshalling.
    String uriAsString = DOMUtils.getAllTextFromChildren(parent);
    try {
      this.uri_ = new URI(uriAsString);
    } catch (URIException e) {
      throw new MarshalException("Identifier '" + uriAsString 
          + "' is not RFC 2396 complaint. " + e.getMessage());
    }
  }

  protected void marshalAttributes(final DOMCryptoContext context, final Element parent)
      throws MarshalException {
    super.marshalAttributes(context, parent);
    Document ownerDoc = DOMUtils.getOwnerDocument(parent);
    // Only the two OID qualifiers produce an attribute; null or any other value writes nothing.
    if (this.qualifier_ == Qualifier.OID_AS_URN) {
      Attr attr = ownerDoc.createAttributeNS("", "Qualifier");
      attr.setValue("OIDAsURN");
      parent.setAttributeNodeNS(attr);
    } else if (this.qualifier_ == Qualifier.OID_AS_URI) {
      Attr attr = ownerDoc.createAttributeNS("", "Qualifier");
      attr.setValue("OIDAsURI");
      parent.setAttributeNodeNS(attr);
    }
  }

  protected void unmarshalAttributes(final NamedNodeMap attrs_, final DOMCryptoContext context_)
      throws MarshalException {
    Attr qualifier = (Attr) attrs_.getNamedItemNS(null, "Qualifier");
    String qualifierStr = qualifier != null ? qualifier.getValue() : null;
    
    // Unrecognised Qualifier values are ignored rather than rejected, leaving qualifier_ null as
    // for an untyped identifier.
    if (qualifierStr != null) {
      if (qualifierStr.equals("OIDAsURN")) {
        this.qualifier_ = Qualifier.OID_AS_URN;
      } else if (qualifierStr.equals("OIDAsURI")) {
        this.qualifier_ = Qualifier.OID_AS_URI;
      }
    }

    super.unmarshalAttributes(attrs_, context_);
  }
}
