package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.DigestValueImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.RecomputedDigestValue;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <code>RecomputedDigestValueImpl</code>.
 */
public class RecomputedDigestValueImpl extends DigestValueImpl
  implements RecomputedDigestValue {

  /** the order attribute of this structure. **/
  protected int order_;

  /**
   * Creates an unmarshalled RecomputedDigestValueImpl. This constructor creates
   * an empty unmarshalled RecomputedDigestValueImpl.
   */
  private RecomputedDigestValueImpl() {}

  /**
   * Creates a new RecomputedDigestValueImpl.
   * 
   * @param digestValue
   *          the value of this DigestValue
   * @param order
   *          the order of this DigestValue
   */
  public RecomputedDigestValueImpl(byte[] digestValue, int order) {
    // order is not range-checked. Any int, including a negative one, is written as decimal text.
    super(digestValue);
    this.order_ = order;
  }
  
  /**
   * @param context
   * @param node
   * @throws MarshalException
   */
  public RecomputedDigestValueImpl(DOMCryptoContext context, Node node)
    throws MarshalException {
    // order_ stays 0 if the parsed element has no Order attribute.
    super(context, node);
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.xml.crypto.dom.DOMStructure#marshalAttributes(javax.xml.crypto.dom.DOMCryptoContext,
   *      org.w3c.dom.Element)
   */
  protected void marshalAttributes(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.marshalAttributes(context, element);
    // marshal the "Order" attribute
    Document doc = DOMUtils.getOwnerDocument(element);
    // Order is always written, even when it is 0. Because unmarshal treats it as optional, reading
    // an element without Order and writing it again adds Order="0".
    Attr orderAttr = doc.createAttributeNS("", "Order");
    orderAttr.setValue(Integer.toString(order_));
    element.setAttributeNodeNS(orderAttr);
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap,
   *      javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context)
      throws MarshalException {
    super.unmarshalAttributes(attrs, context);
    // get the (optional) "Order" attribute
    Attr orderAttr = (Attr) attrs.getNamedItemNS(null, "Order");
    if (orderAttr != null) {
      try {
        // Values that are not decimal ints, or that fall outside the int range (for example "1.5"
        // or "99999999999"), become a MarshalException that wraps the parse error.
        order_ = Integer.parseInt(orderAttr.getValue());
      } catch (NumberFormatException e) {
        throw new MarshalException("Invalid Order attribute. " + e.getMessage(), e);
      }
    }
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "RecomputedDigestValue";
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getNamespace()
   */
  public String getNamespace() {
    // This element belongs to the XAdES 1.4.1 namespace, not the 1.3.2 namespace used by the other
    // properties here.
    return "http://uri.etsi.org/01903/v1.4.1#";
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.RecomputedDigestValue#getOrder()
   */
  public int getOrder() {
    return order_;
  }
  
}
