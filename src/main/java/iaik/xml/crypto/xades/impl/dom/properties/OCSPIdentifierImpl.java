package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.OCSPIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.text.ParseException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XAdES element OCSPIdentifier: the ResponderID and the ProducedAt time of
 * an OCSP response, and its optional URI.
 */
public class OCSPIdentifierImpl extends XadesDOMStructure implements OCSPIdentifier {

  /**
   * The responder of the OCSP response.
   */
  private ResponderIDImpl responderID_;

  /**
   * The time the OCSP response was produced.
   */
  private Date producedAt_;

  /**
   * The URI of the OCSP response. May be null.
   */
  private String uri_;

  /**
   * Constructor. Unmarshal the XAdES element OCSPIdentifier in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element OCSPIdentifier.
   * @throws MarshalException If the unmarshalling fails.
   */
  public OCSPIdentifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);

    // ResponderID and ProducedAt are required. The URI attribute is optional.
    if (responderID_ == null || producedAt_ == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  /**
   * Constructor for a responder given by name.
   * 
   * @param responderName The RFC 2253 name of the responder.
   * @param producedAt The time the OCSP response was produced. Must not be null.
   * @param uri The URI of the OCSP response. May be null.
   */
  public OCSPIdentifierImpl(String responderName, Date producedAt, String uri) {
    // The responder is identified by its name.
    this(new ResponderIDImpl(responderName), producedAt, uri);
  }

  /**
   * Constructor for a responder given by the hash of its public key.
   * 
   * @param responderKeyHash The hash of the responder's public key.
   * @param producedAt The time the OCSP response was produced. Must not be null.
   * @param uri The URI of the OCSP response. May be null.
   */
  public OCSPIdentifierImpl(byte[] responderKeyHash, Date producedAt, String uri) {
    // The responder is identified by the hash of its public key.
    this(new ResponderIDImpl(responderKeyHash), producedAt, uri);
  }

  private OCSPIdentifierImpl(ResponderIDImpl responderID, Date producedAt, String uri) {
    // Only producedAt needs a check here. The public constructors always pass a newly created
    // ResponderID.
    if (producedAt == null) {
      throw new NullPointerException("Argument 'producedAt' must not be null");
    }
    responderID_ = responderID;
    producedAt_ = producedAt;
    uri_ = uri;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OCSPIdentifier";
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);

    // The URI attribute is omitted entirely when no URI is set.
    if (uri_ != null) {
      // The empty namespace URI makes URI an unqualified attribute, which unmarshalAttributes
      // finds with a null namespace.
      Attr uriAttr = DOMUtils.getOwnerDocument(element).createAttributeNS("", "URI");
      uriAttr.setValue(uri_);
      element.setAttributeNodeNS(uriAttr);
    }
  }

  /**
   * Marshals this OCSPIdentifier with its ResponderID and ProducedAt elements.
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Node element = super.marshal(context, parent, nextSibling);
    // ResponderID is appended before ProducedAt. This keeps the element order that unmarshalling
    // and the schema expect.
    element.appendChild(responderID_.marshal(context, element, null));

    // ProducedAt uses this element's own namespace and its configured prefix.
    String prefix = context.getNamespacePrefix(getNamespace(), context.getDefaultNamespacePrefix());
    Element producedAt = DOMUtils.getOwnerDocument(parent).createElementNS(getNamespace(),
        getQualifiedName(prefix, "ProducedAt"));
    // The time is written as an XML dateTime. The same format is parsed back in
    // unmarshalStructures.
    DOMUtils.addDateTimeToElement(producedAt, producedAt_);
    element.appendChild(producedAt);

    return element;
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    // Only an attribute without a namespace is matched.
    Attr uriAttr = (Attr) attributes.getNamedItemNS(null, "URI");
    // uri_ is reset to null when the attribute is absent.
    uri_ = uriAttr != null ? uriAttr.getValue() : null;

    super.unmarshalAttributes(attributes, context);
  }

  protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context) throws MarshalException {
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);

      if (node.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      // Children are matched by local name. Other elements are ignored, and a later duplicate
      // overwrites the earlier value.
      if (node.getLocalName().equals("ResponderID")) {
        responderID_ = new ResponderIDImpl(context, node);
      } else if (node.getLocalName().equals("ProducedAt")) {
        try {
          // A parse failure is wrapped, so callers see only MarshalException.
          producedAt_ = DOMUtils.getDateTimeFromElementChildren((Element) node);
        } catch (ParseException e) {
          throw new MarshalException("Failed to parse ProducedAt. " + e.getMessage(), e);
        }
      }
    }
  }
}
