/*
 * Shared base for elements holding one required CertRefs child and an optional Id attribute;
 * subclasses supply only the element name. When read from DOM, unmarshalAttributes captures Id and
 * putChildStructure keeps the CertRefsImpl child, and construction fails if none turned up. When
 * built from a list, the list is wrapped in a new CertRefsImpl. marshalIDAttribute and
 * getChildStructures return the Id and child to the base class for output.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class CompleteCertificateRefsTypeImpl extends XadesDOMStructure {
  
  private CertRefsImpl certRefs; //1
  private String id; //0..1

  public CompleteCertificateRefsTypeImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    
    unmarshal(context);
    
    // Rejects an element that had no CertRefs child, since that child is mandatory.
    if (this.certRefs == null) {
      throw new MarshalException("The content of element '" +
        node + "' is not complete.");
    }
  }
  
  public CompleteCertificateRefsTypeImpl(List certRefs, String id) {
    this.certRefs = new CertRefsImpl(certRefs);
    this.id = id;
  }
  
  public String getId() {
    return this.id;
  }
  
  public List getCertRefs() {
    return this.certRefs.getCertIDs();
  }
  
  /**
   * Builds an unnamespaced Id attribute in the element's owner document only when an id is set; a
   * null return means no attribute.
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    super.marshalIDAttribute(context, element);
    
    if (this.id != null) {
      Attr attribute = DOMUtils.getOwnerDocument(element).createAttributeNS("", "Id");
      attribute.setValue(this.id);
      return attribute;
    }
    
    return null;
  }
  
  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) 
    throws MarshalException {
    // The Id value is read before the base class processes the remaining attributes.
    this.id = unmarshalIDAttribute(attributes, context, "Id");
    super.unmarshalAttributes(attributes, context);
  }
  
  protected List getChildStructures() {
    List children = super.getChildStructures();

    // Guarded because certRefs is null until a CertRefs child is seen during unmarshalling.
    if (this.certRefs != null) {
      children.add(this.certRefs);
    }

    return children;
  }

  protected void putChildStructure(DOMStructure childStructure) 
    throws MarshalException {
    super.putChildStructure(childStructure);

    if (childStructure instanceof CertRefsImpl) {
      this.certRefs = (CertRefsImpl) childStructure;
    }
  }
  
  public abstract String getLocalName();
}
