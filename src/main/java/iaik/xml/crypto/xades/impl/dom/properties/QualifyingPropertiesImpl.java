package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <code>QualifyingPropertiesImpl</code>.
 */
public class QualifyingPropertiesImpl extends XadesDOMStructure 
  implements QualifyingProperties {
  
  private SignedPropertiesImpl signedProperties;
  private UnsignedPropertiesImpl unsignedProperties;
  private String id;
  /**
   * Kept in parsed form. getTarget and marshalAttributes write it back using toString.
   */
  private URI target;
  private XMLSignatureImpl targetSignature;
  
  public QualifyingPropertiesImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }
  
  /**
   * @param signedProperties
   * @param unsignedProperties
   * @param target
   * @param id
   */
  public QualifyingPropertiesImpl(SignedPropertiesImpl signedProperties, 
      UnsignedPropertiesImpl unsignedProperties,
      String target, String id) {
    // Either property set may be null. getChildStructures then simply omits it.
    this.signedProperties = signedProperties;
    this.unsignedProperties = unsignedProperties;
    // Target is mandatory. parseTarget rejects unparsable and non same-document URIs with
    // IllegalArgumentException.
    if (target == null) {
      throw new NullPointerException("Argument 'target' must not be null");
    }
    parseTarget(target);
    this.id = id;
  }
  
  /**
   * 
   * @param target
   */
  private void parseTarget(String target) {
    try {
      this.target = new URI(target);
      // ensure this is a same-document URI-Referrence
      if (!this.target.isReference()) {
        throw new IllegalArgumentException(target + " has to be a same-document URI. "
              + "cf. ETSI TS 101 903 V1.3.2 section 6.2");
      }
    } catch (URIException e) {
      throw new IllegalArgumentException(target + " is not a valid Target URI");
    }
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.QualifyingProperties#getSignedProperties()
   */
  public SignedProperties getSignedProperties() {
    return signedProperties;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.QualifyingProperties#getUnsignedProperties()
   */
  public UnsignedProperties getUnsignedProperties() {
    return unsignedProperties;
  }


  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.QualifyingProperties#getTarget()
   */
  public String getTarget() {
    return target.toString();
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.QualifyingProperties#getId()
   */
  public String getId() {
    return id;
  }
  
  /**
   * 
   * @return a {@link XMLSignatureImpl} the parent XAdESSignature.
   * @throws XMLSignatureException if the XMLSignatureImpl cannot be found.
   */
  protected XMLSignatureImpl getTargetSignature() throws XMLSignatureException {
    // When no target signature is cached, the enclosing signature is looked up each time this is
    // called.
    return targetSignature == null ? getParentSignatureOf(this):targetSignature;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "QualifyingProperties";
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) 
    throws MarshalException {
    return super.marshal(context, parent, nextSibling);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#marshalAttributes(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Element)
   */
  protected void marshalAttributes(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.marshalAttributes(context, element);
    // set mandatory Target attribute
    Document doc = DOMUtils.getOwnerDocument(element);
    // Target and Id are created with an empty namespace, so they are written as unqualified
    // attributes.
    Attr targetAttr = doc.createAttributeNS("", "Target");
    targetAttr.setValue(target.toString());
    element.setAttributeNodeNS(targetAttr);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#marshalIDAttribute(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Element)
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    // The superclass result is discarded. Only this element's Id attribute is returned, or null
    // when no id is set.
    super.marshalIDAttribute(context, element);
    // set optional Id attribute
    Attr idAttr = null;
    if (id != null) {
      Document doc = DOMUtils.getOwnerDocument(element);
      idAttr = doc.createAttributeNS("", "Id");
      idAttr.setValue(id);
    }
    return idAttr;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap, javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attrs,
      DOMCryptoContext context) throws MarshalException {
    // get the Id attributes value
    id = unmarshalIDAttribute(attrs, context, "Id");
    // get the mandatory Target attributes value
    Attr targetAttr = (Attr) attrs.getNamedItemNS(null, "Target");
    String targetValue = targetAttr != null ? targetAttr.getValue() : null;
    // A missing Target is a hard error during unmarshalling.
    if (targetValue == null)
      throw new MarshalException("QualifyingProperties element doesn't contain a Target-attribute.");
    // Converted so that unmarshal callers see only MarshalException, with the original exception
    // kept as the cause.
    try {
      parseTarget(targetValue);
    } catch (IllegalArgumentException e) {
      throw new MarshalException(e.getMessage(), e);
    }
    // Superclass attributes are processed after Id and Target. If Target is invalid, the
    // superclass never sees the attributes.
    super.unmarshalAttributes(attrs, context);
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {
    // SignedProperties comes before UnsignedProperties. This list order decides the child order.
    List childs = super.getChildStructures();
    if (signedProperties != null ) {
      childs.add(signedProperties);
    }
    if (unsignedProperties != null ) {
      childs.add(unsignedProperties);
    }
    return childs;
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure structure) 
    throws MarshalException {
    super.putChildStructure(structure);
    if (structure instanceof SignedPropertiesImpl) {
      signedProperties = (SignedPropertiesImpl) structure;
      return;
    }
    if (structure instanceof UnsignedPropertiesImpl) {
      unsignedProperties = (UnsignedPropertiesImpl) structure;
      return;
    }
  }

  /**
   * This is a helper method to append UnsignedProperties.
   * This is needed to add a new CounterSignature to this 
   * dom structure and marshal it into its DOMCryptoContext.
   * 
   * @param newUnsignedProperties the new UnsignedProperties that will be 
   * added to this QualifyingProperties object.
   * @param context the XMLCryptoContext into which this structure needs to be 
   * marshaled. 
   * @throws XMLSignatureException if these objects has already UnsignedProperties, 
   * or another exception occurs when marshaling.
   * @throws MarshalException if another exception occurs while marshaling 
   * the UnsignedProperties.
   */
  public void appendUnsignedProperties(UnsignedPropertiesImpl newUnsignedProperties,
    DOMCryptoContext context) throws XMLSignatureException, MarshalException {
    // Only one UnsignedProperties element is allowed. A second call is rejected rather than
    // replacing the first.
    if (this.unsignedProperties != null) {
      throw new XMLSignatureException("UnsignedProperties are already present");
    }
    // Goes through the override so that the unsignedProperties field is set, and the next line
    // relies on that.
    putChildStructure(newUnsignedProperties);
    // The new structure is marshalled right away only when state_ is 1 or higher. Otherwise it is
    // only registered.
    if (state_ >= 1) {
      // A null next sibling appends it as the last child of this element.
      unsignedProperties.marshal(context, getNode(), null);
    }
  }
  
}
