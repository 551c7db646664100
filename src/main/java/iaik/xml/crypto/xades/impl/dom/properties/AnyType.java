package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XML schema type xades:AnyType. (Note there is no specific XAdES
 * element representing this type).
 */
public abstract class AnyType extends XadesDOMStructure {

  /** The contained xml structures. */
  private List content;

  // cached class object of javax.xml.crypto.XMLStructure
  static Class xmlStructureClass;

  /**
   * Constructor. Unmarshal an xades:AnyType.
   * 
   * @param dom
   *          The xades:AnyType to unmarshal. Must not be null.
   */
  protected AnyType(Node dom) {
    super(dom);

    // The unmarshalling path starts with an empty, mutable list, which unmarshalStructures then
    // fills.
    content = new ArrayList();
  }

  /**
   * Constructor. Instantiates an xades:AnyType.
   * 
   * @param content
   *          The structures contained. May be null or empty.
   */
  protected AnyType(List content) {

    // List<XMLStructure> content xml structures
    // This value may contain XAdES or XMLDSIG XML structures
    this.content = Utils.copyList(content,
        xmlStructureClass == null ? (xmlStructureClass = loadClass("javax.xml.crypto.XMLStructure"))
            : xmlStructureClass, "content", true,
        true);
  }

  /**
   * Returns the xml structures contained.
   * 
   * @return The xml structures contained.
   */
  public List getContent() {
    // This is a read-only view of the live list, not a copy.
    return Collections.unmodifiableList(content);
  }

  /**
   * Marshal xades:AnyType into dom.
   * <p>
   * Note that this method is invoked by the implementation and should not be
   * normally called by application developers.
   * 
   * @param context
   *          The cryptographic context.
   * @param parent
   *          The parent dom to marshal this xades:AnyType into.
   * @param nextSibling
   *          The next sibling of the node to be created. May be null.
   * 
   * @return The dom representing this xades:AnyType.
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {

    Node newNode = super.marshal(context, parent, nextSibling);

    // marshal the contained elements
    for (Iterator i = this.content.iterator(); i.hasNext();) {
      XMLStructure existingContent = (XMLStructure) i.next();
      // These structures are registered as children and marshal themselves under this element. A
      // null next sibling appends them at the end, so list order is kept.
      if (existingContent instanceof DOMStructure) {

        DOMStructure structure = (DOMStructure) existingContent;
        super.putChildStructure(structure);
        structure.marshal(context, getNode(), null);
      } else {
        // A plain DOMStructure wraps a raw node, which is appended directly instead of being
        // marshalled.
        if (existingContent instanceof javax.xml.crypto.dom.DOMStructure) {

          // check if object is of this domcryptocontext (from the same
          // document)
          javax.xml.crypto.dom.DOMStructure domContent = (javax.xml.crypto.dom.DOMStructure) existingContent;
          Node contentDom = domContent.getNode();
          // A node owned by another document must be deep-imported first, otherwise appendChild
          // fails with a wrong-document error. A node from the same document is moved from its
          // current parent, not copied.
          if (contentDom.getOwnerDocument() != newNode.getOwnerDocument()) {
            contentDom = newNode.getOwnerDocument().importNode(contentDom,
                true);
          }
          newNode.appendChild(contentDom);
        } else {

          // Any other XMLStructure kind is rejected. Content appended before the failing item
          // stays in the DOM.
          throw new MarshalException(
              "XMLObject supports the DOM marshaling mechanism only");
        }
      }
    }
    return newNode;
  }

  /**
   * Unmarshal the contained xml structures.
   * 
   * @param structures A list containing the nodes to unmarshal.
   * @param context The cryptographic information to resolve URI references.
   */
  protected void unmarshalStructures(NodeList structures, DOMCryptoContext context) throws MarshalException {

    // A null node list leaves the content empty.
    if (structures == null) {
      return;
    }

    for (int i = 0; i < structures.getLength(); i++) {
      Node node = structures.item(i);

      // Elements become typed structures when getInstance recognises them and raw wrappers
      // otherwise. Text, comments and whitespace are kept as raw nodes so they are reproduced on
      // marshal.
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        // node might be xmldsig or xades
        DOMStructure xadesStructure = getInstance(node, context);
        if (xadesStructure != null) {
          content.add(xadesStructure);
        } else {
          content.add(new javax.xml.crypto.dom.DOMStructure(node));
        }

      } else { // must be a text or comment etc. => don't create objects for
               // all these
        content.add(new javax.xml.crypto.dom.DOMStructure(node));
      }
    }
  }

  /**
   * A missing class becomes an Error, so callers need no checked exception for it.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
