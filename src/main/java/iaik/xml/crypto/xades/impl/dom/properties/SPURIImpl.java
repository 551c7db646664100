package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A representation of the XAdES signature policy qualifier <code>SPURI</code>: the URI
 * where the signature policy document can be obtained. It can be dereferenced.
 */
public class SPURIImpl extends XadesDOMStructure implements SPURI, DOMURIReference {

  /** The URI of the signature policy document. */
  private String uri;

  /**
   * Unmarshals a <code>SPURI</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>SPURI</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public SPURIImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Creates a <code>SPURI</code> with the given URI.
   * 
   * @param uri
   *          the URI of the signature policy document
   */
  public SPURIImpl(String uri) {
    if (uri == null) {
      throw new NullPointerException("Argument 'uri' must not be null.");
    }
    this.uri = uri;
  }

  /**
   * Returns the URI of the signature policy document.
   * 
   * @return the URI
   */
  public String getURI() {
    return uri;
  }

  /**
   * A SPURI carries no Type, so this is always null.
   */
  public String getType() {
    return null;
  }

  /**
   * Returns the node holding the URI, as DOMURIReference requires, for use when dereferencing.
   */
  public Node getHere() {
    return super.getHere();
  }

  public String getLocalName() {
    return "SPURI";
  }

  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {
    Element element = super.marshalElement(context, parent, nextSibling);
    // The URI is written as the element's text content, not as an attribute.
    DOMUtils.addTextToElement(element, uri);
    return element;
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.unmarshalElement(context, element);
    // Surrounding whitespace in the text is trimmed off. Marshalling writes uri exactly as given,
    // so a round trip can change the value.
    uri = DOMUtils.getAllTextFromChildren(element).trim();
  }
}
