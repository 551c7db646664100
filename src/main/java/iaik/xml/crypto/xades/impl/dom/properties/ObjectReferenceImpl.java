/*
 * Represents a XAdES ObjectReference element whose text content is a URI, exposed through the
 * DOMURIReference interface. The URI comes from the constructor argument, or from the element's
 * text when unmarshalling. marshalElement writes it back as text after the base class has built
 * the element.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <code>ObjectReferenceImpl</code>.
 */
public class ObjectReferenceImpl extends XadesDOMStructure
  implements DOMURIReference {

  private String uri;

  public ObjectReferenceImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }
  
  public ObjectReferenceImpl(String uri) {
    this.uri = uri;
  }

  /* (non-Javadoc)
   * @see javax.xml.crypto.dom.DOMURIReference#getHere()
   */
  public Node getHere() {
    return super.getHere();
  }

  /* (non-Javadoc)
   * @see javax.xml.crypto.URIReference#getURI()
   */
  public String getURI() {
    return uri;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see javax.xml.crypto.URIReference#getType()
   */
  public String getType() {
    // This reference carries no type, so the result is always null.
    return null;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "ObjectReference";
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#marshalElement(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
   */
  protected Element marshalElement(DOMCryptoContext context, Node parent, 
      Node nextSibling) throws MarshalException {
    Element element = super.marshalElement(context, parent, nextSibling);
    // add the ObjectReference value of this structure
    DOMUtils.addTextToElement(element, uri);
    return element;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalElement(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Element)
   */
  protected void unmarshalElement(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.unmarshalElement(context, element);
    // get the ObjectReference value of this structure
    uri = DOMUtils.getAllTextFromChildren(element);
  }
  
}
