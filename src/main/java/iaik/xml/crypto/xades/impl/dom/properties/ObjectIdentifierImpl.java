/*
 * Represents a XAdES object identifier element, built either from arguments or by unmarshalling a
 * DOM node: a required identifier with an optional qualifier, an optional Description text and
 * optional DocumentationReferences. Unmarshalling walks the XAdES-namespace children. It reads
 * Description text directly and sends other children through getInstance into putChildStructure,
 * which fills the identifier and references fields. marshal writes these parts back in the order
 * identifier, Description, references. The local name defaults to ObjectIdentifier but is taken
 * from the parsed node, so the class can stand for elements with other names.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>ObjectIdentifierImpl</code>.
 */
public class ObjectIdentifierImpl extends XadesDOMStructure 
  implements ObjectIdentifier {
  
  private IdentifierImpl identifierImpl;
  private DocumentationReferencesImpl documentationReferences;
  private String description;
  
  private String localName = "ObjectIdentifier";
  
  public ObjectIdentifierImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
    // Unmarshalling can finish without finding an identifier child, so that case is caught here
    // and reported as incomplete content.
    if (identifierImpl == null) {
      throw new MarshalException("The content of element '"
          + node + "' is not complete.");
    }
  }
  
  /**
   * @param identifier
   * @param qualifier
   * @param description
   * @param documentationReferences 
   */
  public ObjectIdentifierImpl(String identifier, Identifier.Qualifier qualifier, 
      String description, List documentationReferences) {
    if (identifier == null) {
      throw new NullPointerException("Argument 'identifier' must not be null");
    }
    identifierImpl = new IdentifierImpl(qualifier, identifier);
    this.description = description;
    // An empty list is treated like null, so it yields no DocumentationReferences structure.
    if (documentationReferences != null && !documentationReferences.isEmpty()) {
      this.documentationReferences = new DocumentationReferencesImpl(
          documentationReferences);
    }
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.ObjectIdentifier#getDescription()
   */
  public String getDescription() {
    return description;
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.ObjectIdentifier#getDocumentationReferences()
   */
  public List getDocumentationReferences() {
    if (documentationReferences != null) {
      return documentationReferences.getReferences();
    }
    // Null means no references were given or parsed; it does not stand for an empty list.
    return null;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.ObjectIdentifier#getIdentifer()
   */
  public Identifier getIdentifer() {
    // Returns the same object as getIdentifier.
    return identifierImpl;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.ObjectIdentifier#getIdentifier()
   */
  public Identifier getIdentifier() {
    return identifierImpl;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.ObjectIdentifier#getQualifier()
   */
  public Identifier.Qualifier getQualifier() {
    // Both constructors either set identifierImpl or throw, so it is non-null here.
    return identifierImpl.getQualifier();
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return localName;
  }
  
  /**
   * @param localName the local name to set
   */
  public void setLocalName(String localName) {
    this.localName = localName;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext,
   *      org.w3c.dom.Node, org.w3c.dom.Node)
   */
  public Node marshal(DOMCryptoContext context, Node parent, 
      Node nextSibling) throws MarshalException {
    // The base class creates the element first, and the children are then appended in sequence,
    // which fixes their document order: identifier, then Description, then references.
    Node element = super.marshal(context, parent, nextSibling);
    // marshal identifier
    super.putChildStructure(identifierImpl);
    identifierImpl.marshal(context, getNode(), null);
    // marshal description
    if (description != null) {
      Document doc = DOMUtils.getOwnerDocument(parent);
      // Uses the prefix the context maps to the XAdES namespace and falls back to the context's
      // default prefix.
      String dsPrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#",
          context.getDefaultNamespacePrefix());
      Element descriptionElement = doc.createElementNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          getQualifiedName(dsPrefix, "Description"));
      DOMUtils.addTextToElement(descriptionElement, description);
      element.appendChild(descriptionElement);
      // A namespace declaration is added on the Description element only when the chosen prefix is
      // not already bound to the XAdES namespace in scope.
      if (!isNSDeclInScope(dsPrefix, "http://uri.etsi.org/01903/v1.3.2#")) {
        DOMUtils.createNSDeclAttribute(context, descriptionElement, "http://uri.etsi.org/01903/v1.3.2#");
      }
    }
    // marshal documentationReferences
    if (documentationReferences != null) {
      super.putChildStructure(documentationReferences);
      documentationReferences.marshal(context, getNode(), null);
    }
    return element;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalStructures(org.w3c.dom.NodeList, javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalStructures(NodeList structures, 
      DOMCryptoContext context) throws MarshalException {
    if (structures == null || structures.getLength() <= 0) {
      return;
    }
    Node child;
    for (int i = 0; i < structures.getLength(); i++) {
      child = structures.item(i);
      // Non-element nodes and elements from other namespaces are skipped without error.
      if (child.getNodeType() != Node.ELEMENT_NODE
          || !"http://uri.etsi.org/01903/v1.3.2#".equals(child.getNamespaceURI())) {
        // ignore
        continue;
      }
      // Description holds plain text, so it is read here and does not become a child structure.
      if (child.getLocalName().equals("Description")) {
        description = DOMUtils.getAllTextFromChildren((Element) child);
        continue;
      }
      // unmarshall and add the child structure
      DOMStructure domChild = getInstance(child, context);
      // A child for which getInstance returns null is dropped.
      if (domChild != null) {
        putChildStructure(domChild);
      }
    }
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure structure)
      throws MarshalException {
    super.putChildStructure(structure);
    // A later Identifier or DocumentationReferences child replaces an earlier one of the same
    // type.
    if (structure instanceof IdentifierImpl) {
      identifierImpl = (IdentifierImpl) structure;
      return;
    }
    if (structure instanceof DocumentationReferencesImpl) {
      documentationReferences = (DocumentationReferencesImpl) structure;
      return;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshal(javax.xml.crypto.dom.DOMCryptoContext)
   */
  public void unmarshal(DOMCryptoContext context) throws MarshalException {
    super.unmarshal(context);
    // Replacing the default name with the node's own local name lets getLocalName report the
    // element that was actually parsed.
    setLocalName(getNode().getLocalName());
  }

}
