/*
 * Shared base for elements grouping up to three optional revocation reference containers, for CRL,
 * OCSP and other references, plus an optional Id. Read from DOM, putChildStructure assigns each
 * child to its field by type, and unlike the certificate counterpart no child is required. Built
 * from lists, each non-empty list is wrapped in its container, while the other constructor stores
 * containers as given. Getters return an empty list for a missing container. getChildStructures
 * emits present containers in CRL, OCSP, other order.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class CompleteRevocationRefsTypeImpl extends XadesDOMStructure {
  
  private CRLRefsImpl crlRefs; //0..1
  private OCSPRefsImpl ocspRefs; //0..1
  private OtherRefsImpl otherRefs; //0..1
  private String id; //0..1

  public CompleteRevocationRefsTypeImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    
    // No completeness check follows, so an element with no reference children is accepted.
    unmarshal(context);
  }
  
  public CompleteRevocationRefsTypeImpl(CRLRefsImpl crlRefs, 
    OCSPRefsImpl ocspRefs, 
    OtherRefsImpl otherRefs, 
    String id) {
    // Any argument may be null, meaning that container is absent.
    this.crlRefs = crlRefs;
    this.ocspRefs = ocspRefs;
    this.otherRefs = otherRefs;
    this.id = id;
  }
  
  public CompleteRevocationRefsTypeImpl(List crlRefs, 
    List ocspRefs, 
    List otherRefs, 
    String id) {
    
    // Empty lists count as absent: given an empty CRL list and one OCSP reference, only the OCSP
    // container is created.
    if (crlRefs != null && !crlRefs.isEmpty()) {
      this.crlRefs = new CRLRefsImpl(crlRefs);
    }
    if (ocspRefs != null && !ocspRefs.isEmpty()) {
      this.ocspRefs = new OCSPRefsImpl(ocspRefs);
    }
    if (otherRefs != null && !otherRefs.isEmpty()) {
      this.otherRefs = new OtherRefsImpl(otherRefs);
    }

    this.id = id;
  }
  
  public String getId() {
    return this.id;
  }
  
  public List getCRLRefs() {
    // Collections.EMPTY_LIST is immutable, so callers cannot add to the result for an absent
    // container.
    return this.crlRefs == null ? Collections.EMPTY_LIST : this.crlRefs.getCRLRefs();
  }
  
  public List getOCSPRefs() {
    return this.ocspRefs == null ? Collections.EMPTY_LIST : this.ocspRefs.getOCSPRefs();
  }
  
  public List getOtherRefs() {
    return this.otherRefs == null ? Collections.EMPTY_LIST : this.otherRefs.getOtherRefs();
  }
  
  protected List getChildStructures() {
    List children = super.getChildStructures();

    // The order of these checks fixes the child element order CRL, OCSP, other.
    if (this.crlRefs != null) {
      children.add(this.crlRefs);
    }
    if (this.ocspRefs != null) {
      children.add(this.ocspRefs);
    }
    if (this.otherRefs != null) {
      children.add(this.otherRefs);
    }

    return children;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);

    // A repeated child of the same kind replaces the earlier one.
    if (childStructure instanceof CRLRefsImpl) {
      this.crlRefs = (CRLRefsImpl) childStructure;
      
    } else if (childStructure instanceof OCSPRefsImpl) {
      this.ocspRefs = (OCSPRefsImpl) childStructure;
      
    } else if (childStructure instanceof OtherRefsImpl) {
      this.otherRefs = (OtherRefsImpl) childStructure;
    }
  }
  
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    super.marshalIDAttribute(context, element);
    
    // The attribute is built without a namespace only when an id is set; null means none is
    // emitted.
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
  
}
