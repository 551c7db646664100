package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.SPUserNotice;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A representation of the XAdES signature policy qualifier <code>SPUserNotice</code>: a
 * notice (<code>NoticeRef</code> and/or <code>ExplicitText</code>) to be displayed to the
 * user when the signature is verified.
 */
public class SPUserNoticeImpl extends XadesDOMStructure implements SPUserNotice {

  /** The optional notice reference. */
  private NoticeRefImpl noticeRef;

  /** The optional explicit text. */
  private String explicitText;

  /**
   * Unmarshals a <code>SPUserNotice</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>SPUserNotice</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public SPUserNoticeImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Creates a <code>SPUserNotice</code> from the given values.
   * 
   * @param explicitText
   *          the explicit text, or null
   * @param noticeRef
   *          the notice reference, or null
   */
  public SPUserNoticeImpl(String explicitText, NoticeRef noticeRef) {
    this.explicitText = explicitText;
    // The notice reference must be a NoticeRefImpl or null. Any other NoticeRef implementation
    // makes this cast throw ClassCastException.
    this.noticeRef = (NoticeRefImpl) noticeRef;
  }

  /**
   * Returns the notice reference.
   * 
   * @return the notice reference, or null
   */
  public NoticeRef getNoticeRef() {
    return noticeRef;
  }

  /**
   * Returns the explicit text.
   * 
   * @return the explicit text, or null
   */
  public String getExplicitText() {
    return explicitText;
  }

  public String getLocalName() {
    return "SPUserNotice";
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {
    // The superclass marshals NoticeRef as a child first, so ExplicitText is appended after it,
    // giving the order NoticeRef, ExplicitText.
    Node userNotice = super.marshal(context, parent, nextSibling);
    if (explicitText != null) {
      String namespace = "http://uri.etsi.org/01903/v1.3.2#";
      // The prefix comes from the context for the XAdES namespace, falling back to the context's
      // default prefix.
      Element textElement = DOMUtils.getOwnerDocument(parent).createElementNS(namespace,
          getQualifiedName(context.getNamespacePrefix(namespace,
              context.getDefaultNamespacePrefix()), "ExplicitText"));
      DOMUtils.addTextToElement(textElement, explicitText);
      userNotice.appendChild(textElement);
    }
    return userNotice;
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    if (noticeRef != null) {
      result.add(noticeRef);
    }
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    if (childStructure instanceof NoticeRefImpl) {
      noticeRef = (NoticeRefImpl) childStructure;
    }
  }

  protected void unmarshalStructures(NodeList children, DOMCryptoContext context)
      throws MarshalException {
    // A null child list is treated like an element with no children.
    if (children == null) return;

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // Text, comment and other non-element nodes between children are skipped.
      if (child.getNodeType() != Node.ELEMENT_NODE) continue;

      // ExplicitText is matched by local name alone, in any namespace. Its text is kept untrimmed,
      // unlike the SPURI value.
      if ("ExplicitText".equals(child.getLocalName())) {
        explicitText = DOMUtils.getAllTextFromChildren((Element) child);
      } else {
        // Every other element goes through getInstance. Elements for which it returns null are
        // dropped.
        DOMStructure element = getInstance(child, context);
        if (element != null) putChildStructure(element);
      }
    }
  }
}
