package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A representation of the XAdES <code>NoticeRef</code> element: an organization and the
 * numbers of notices it published.
 */
public class NoticeRefImpl extends XadesDOMStructure implements NoticeRef {

  /** The organization. */
  private String organization;

  /** The notice numbers (Integer). */
  private List noticeNumbers = new ArrayList();

  /**
   * Unmarshals a <code>NoticeRef</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>NoticeRef</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public NoticeRefImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Creates a <code>NoticeRef</code> from the given values.
   * 
   * @param organization
   *          the organization
   * @param noticeNumbers
   *          the list of Integer notice numbers
   */
  public NoticeRefImpl(String organization, List noticeNumbers) {
    // The organization may be null. No check is made here.
    this.organization = organization;
    if (noticeNumbers != null) {
      // The numbers are copied, so later changes to the caller's list do not affect this instance.
      this.noticeNumbers.addAll(noticeNumbers);
    }
  }

  /**
   * Returns the organization.
   * 
   * @return the organization
   */
  public String getOrganization() {
    return organization;
  }

  /**
   * Returns the notice numbers.
   * 
   * @return the unmodifiable list of Integer notice numbers
   */
  public List getNoticeNumbers() {
    // The view is read-only, but it reflects the internal list.
    return Collections.unmodifiableList(noticeNumbers);
  }

  public String getLocalName() {
    return "NoticeRef";
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {
    Node noticeRef = super.marshal(context, parent, nextSibling);
    Document doc = DOMUtils.getOwnerDocument(parent);
    // The XAdES namespace is fixed here, and the prefix is resolved for it.
    String namespace = "http://uri.etsi.org/01903/v1.3.2#";
    String prefix = context.getNamespacePrefix(namespace, context.getDefaultNamespacePrefix());

    Element organizationElement = doc.createElementNS(namespace,
        getQualifiedName(prefix, "Organization"));
    DOMUtils.addTextToElement(organizationElement, organization);
    noticeRef.appendChild(organizationElement);

    // NoticeNumbers is always written. It is empty when there are no numbers.
    Element numbersElement = doc.createElementNS(namespace,
        getQualifiedName(prefix, "NoticeNumbers"));
    // Numbers are written in list order, and duplicates are kept.
    for (Iterator i = noticeNumbers.iterator(); i.hasNext();) {
      Element intElement = doc.createElementNS(namespace, getQualifiedName(prefix, "int"));
      // Each element is written via toString, so a list element of another type is written as its
      // text.
      DOMUtils.addTextToElement(intElement, i.next().toString());
      numbersElement.appendChild(intElement);
    }
    noticeRef.appendChild(numbersElement);
    return noticeRef;
  }

  protected void unmarshalStructures(NodeList children, DOMCryptoContext context)
      throws MarshalException {
    // A null child list leaves the organization null and the numbers empty.
    if (children == null) return;

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) continue;

      if ("Organization".equals(child.getLocalName())) {
        organization = DOMUtils.getAllTextFromChildren((Element) child);
      } else if ("NoticeNumbers".equals(child.getLocalName())) {
        NodeList numbers = child.getChildNodes();
        // Every element child is parsed as a number whatever its name, not only int elements.
        for (int j = 0; j < numbers.getLength(); j++) {
          Node number = numbers.item(j);
          if (number.getNodeType() != Node.ELEMENT_NODE) continue;
          try {
            // The text is trimmed before parsing, so surrounding whitespace is accepted. Numbers
            // are appended, so repeated NoticeNumbers elements accumulate.
            noticeNumbers.add(Integer.valueOf(
                DOMUtils.getAllTextFromChildren((Element) number).trim()));
          } catch (NumberFormatException e) {
            throw new MarshalException("Invalid notice number. " + e.getMessage(), e);
          }
        }
      }
    }
  }
}
