// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dom.DOMStructure: base of DOM-backed structures, marshal/unmarshal template methods and the element -> class registry.
package iaik.xml.crypto.dom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract base of every DOM-backed XML structure. Marshals and unmarshals through template
 * methods and keeps the registry of implementation classes per element name.
 */
public abstract class DOMStructure implements XMLStructure {

  private static final Map implClasses_ = new HashMap();

  static {
    String[] names = { "Signature", "SignedInfo", "SignatureValue", "KeyInfo", "Object", "Manifest",
      "Reference", "Transforms", "Transform", "DigestMethod", "DigestValue", "CanonicalizationMethod",
      "SignatureMethod" };
    for (int i = 0; i < names.length; i++) {
      String n = names[i];
      putImplClass(XMLSignature.XMLNS, n, "Signature".equals(n) ? "iaik.xml.crypto.dsig.XMLSignatureImpl"
        : "Object".equals(n) ? "iaik.xml.crypto.dsig.XMLObjectImpl"
        : "KeyInfo".equals(n) ? "iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl" : "iaik.xml.crypto.dsig." + n + "Impl");
    }
  }

  /** 0 new, 1 marshalled, 3 unmarshalled, 4 signed or validated. */
  protected int state_;

  private Node node_;

  private DOMStructure parent_;

  protected DOMStructure() {
  }

  protected DOMStructure(Node node) {
    node_ = node;
  }

  /** Returns the local name of the element. */
  public abstract String getLocalName();

  /** Returns the namespace of the element (XML-DSig by default). */
  public String getNamespace() {
    return XMLSignature.XMLNS;
  }

  public boolean isFeatureSupported(String feature) {
    if (feature == null) {
      throw new NullPointerException("Argument 'feature' must not be null");
    }
    return false;
  }

  /** Returns the DOM node of this structure, or null if not marshalled. */
  public Node getNode() {
    return node_;
  }

  /** Returns the URI attribute of the element (the "here" node of a URI reference). */
  protected Node getHere() {
    return (node_ instanceof Element) ? ((Element) node_).getAttributeNodeNS(null, "URI") : null;
  }

  /** Returns the structure this one is a child of. */
  protected DOMStructure getParentStructure() {
    return parent_;
  }

  /** Returns the structure the given one is a child of. */
  protected static DOMStructure getParentStructureOf(DOMStructure structure) {
    return structure.parent_;
  }

  /**
   * Marshals this structure: creates the element (marshalElement) before nextSibling and marshals
   * the child structures into it.
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Element element = marshalElement(context, parent, nextSibling);
    for (Iterator i = getChildStructures().iterator(); i.hasNext();) {
      DOMStructure child = (DOMStructure) i.next();
      child.parent_ = this;
      child.marshal(context, element, null);
    }
    state_ = Math.max(state_, 1);
    return element;
  }

  /** Creates the element with its attributes and inserts it into parent before nextSibling. */
  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling)
    throws MarshalException {
    Document doc = (parent.getNodeType() == Node.DOCUMENT_NODE) ? (Document) parent : parent.getOwnerDocument();
    String ns = getNamespace();
    String prefix = context.getNamespacePrefix(ns, context.getDefaultNamespacePrefix());
    Element element = doc.createElementNS(ns, getQualifiedName(prefix, getLocalName()));
    if (!inScope(parent, prefix, ns)) {
      element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
        (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix, ns);
    }
    node_ = element;
    marshalAttributes(context, element);
    parent.insertBefore(element, nextSibling);
    return element;
  }

  /** Marshals the attributes; by default the ID attribute from marshalIDAttribute. */
  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    Attr id = marshalIDAttribute(context, element);
    if (id != null) {
      element.setAttributeNodeNS(id);
      registerId(context, element, id);
    }
  }

  /** Returns the (unattached) ID attribute of the element, or null (the default). */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    return null;
  }

  /** Unmarshals attributes, element content and child structures of the node. */
  public void unmarshal(DOMCryptoContext context) throws MarshalException {
    Element element = (Element) node_;
    unmarshalAttributes(element.getAttributes(), context);
    unmarshalElement(context, element);
    unmarshalStructures(element.getChildNodes(), context);
    state_ = 3;
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context)
    throws MarshalException {
  }

  /** Reads the named ID attribute, registers it with the context and returns its value (or null). */
  protected String unmarshalIDAttribute(NamedNodeMap attributes, DOMCryptoContext context,
    String attributeName) {
    Attr id = (Attr) attributes.getNamedItemNS(null, attributeName);
    if (id == null) {
      return null;
    }
    registerId(context, id.getOwnerElement(), id);
    return id.getValue();
  }

  private void registerId(DOMCryptoContext context, Element element, Attr id) {
    element.setIdAttributeNode(id, true);
    context.setIdAttributeNS(element, id.getNamespaceURI(), id.getLocalName());
    context.put(newIDforLookUp(id.getValue()), this);
  }

  /** Creates the registered structures of the child elements and puts them in as children. */
  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        DOMStructure structure = getInstance(child, context);
        if (structure != null) {
          putChildStructure(structure);
        }
      }
    }
  }

  /** Returns a new modifiable list of the child structures to marshal (empty here). */
  protected List getChildStructures() {
    return new ArrayList();
  }

  /** Takes the given structure as a child of this one. */
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    childStructure.parent_ = this;
  }

  protected String getQualifiedName(String prefix, String localName) {
    return (prefix == null || prefix.length() == 0) ? localName : prefix + ":" + localName;
  }

  /** Tells whether prefix is bound to namespaceURI at this structure's node. */
  protected boolean isNSDeclInScope(String prefix, String namespaceURI) {
    return inScope(node_, prefix, namespaceURI);
  }

  private static boolean inScope(Node node, String prefix, String namespaceURI) {
    return node != null && node.getNodeType() == Node.ELEMENT_NODE && namespaceURI.equals(
      node.lookupNamespaceURI((prefix == null || prefix.length() == 0) ? null : prefix));
  }

  protected static void addBytesToElement(Element element, byte[] bytes, DOMCryptoContext context) {
    element.appendChild(element.getOwnerDocument().createTextNode(Base64.getEncoder().encodeToString(bytes)));
  }

  protected static void addBytesToElement(Element element, InputStream bytes, DOMCryptoContext context) {
    try {
      addBytesToElement(element, bytes.readAllBytes(), context);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  protected static byte[] getBytesFromElement(Element element) {
    return Base64.getMimeDecoder().decode(element.getTextContent());
  }

  protected static InputStream getBytesFromElementStream(Element element) {
    return new ByteArrayInputStream(getBytesFromElement(element));
  }

  /** Registers the implementation class for an element name. */
  protected static void putImplClass(String namespaceURI, String localName, String className) {
    implClasses_.put(namespaceURI + " " + localName, className);
  }

  /** Returns the implementation class registered for an element name, or null. */
  protected static Class getImplClass(String namespaceURI, String localName) {
    String name = (String) implClasses_.get(namespaceURI + " " + localName);
    try {
      return (name == null) ? null : Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Creates the structure registered for the node's name, or returns null if none is. */
  public static DOMStructure getInstance(Node node, DOMCryptoContext context) throws MarshalException {
    return getInstance(node, context, getImplClass(node.getNamespaceURI(), node.getLocalName()));
  }

  /** Creates a structure of the given class from the node via its (DOMCryptoContext, Node) constructor. */
  protected static DOMStructure getInstance(Node node, DOMCryptoContext context, Class implClass)
    throws MarshalException {
    if (implClass == null) {
      return null;
    }
    try {
      return (DOMStructure) implClass.getConstructor(DOMCryptoContext.class, Node.class).newInstance(context, node);
    } catch (InvocationTargetException e) {
      Throwable t = e.getCause();
      if (t instanceof MarshalException) {
        throw (MarshalException) t;
      }
      if (t instanceof RuntimeException) {
        throw (RuntimeException) t;
      }
      throw new MarshalException("Cannot unmarshal " + node.getLocalName(), t);
    } catch (ReflectiveOperationException e) {
      throw new MarshalException("Cannot instantiate " + implClass.getName(), e);
    }
  }

  /** Returns the key under which the structure with the given ID (or #ID) is kept in a context. */
  public static String newIDforLookUp(String id) {
    return "iaik.xml.crypto.dom.ID:" + (id.startsWith("#") ? id.substring(1) : id);
  }
}
