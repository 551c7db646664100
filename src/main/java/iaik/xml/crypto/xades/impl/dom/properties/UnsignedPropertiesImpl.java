package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.UnsignedDataObjectProperties;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A representation of the XAdES <code>UnsignedProperties</code> element, holding the
 * <code>UnsignedSignatureProperties</code> and the <code>UnsignedDataObjectProperties</code>.
 * Both can be appended to an already marshalled signature.
 */
public class UnsignedPropertiesImpl extends XadesDOMStructure implements UnsignedProperties {

  /** The <code>UnsignedSignatureProperties</code> element. */
  protected UnsignedSignaturePropertiesImpl unsignedSignatureProperties_;

  /** The <code>UnsignedDataObjectProperties</code> element. */
  protected UnsignedDataObjectPropertiesImpl unsignedDataObjectProperties_;

  /** The Id of the <code>UnsignedProperties</code> element. */
  protected String id_;

  /**
   * Unmarshals an <code>UnsignedProperties</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>UnsignedProperties</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public UnsignedPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    // Checked only after super(node), since the call to super must come first.
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Creates an <code>UnsignedProperties</code> element from the given properties.
   * 
   * @param unsignedSignatureProperties
   *          the <code>UnsignedSignatureProperties</code>, or null
   * @param unsignedDataObjectProperties
   *          the <code>UnsignedDataObjectProperties</code>, or null
   * @param id
   *          the Id of the <code>UnsignedProperties</code> element
   */
  public UnsignedPropertiesImpl(UnsignedSignaturePropertiesImpl unsignedSignatureProperties,
      UnsignedDataObjectPropertiesImpl unsignedDataObjectProperties, String id) {
    // Either part may be null, and each can be supplied later through its append method.
    unsignedSignatureProperties_ = unsignedSignatureProperties;
    unsignedDataObjectProperties_ = unsignedDataObjectProperties;
    id_ = id;
  }

  /**
   * Returns the <code>UnsignedSignatureProperties</code>.
   * 
   * @return the <code>UnsignedSignatureProperties</code>, or null
   */
  public UnsignedSignatureProperties getUnsignedSignatureProperties() {
    return unsignedSignatureProperties_;
  }

  /**
   * Returns the <code>UnsignedDataObjectProperties</code>.
   * 
   * @return the <code>UnsignedDataObjectProperties</code>, or null
   */
  public UnsignedDataObjectProperties getUnsignedDataObjectProperties() {
    return unsignedDataObjectProperties_;
  }

  /**
   * Appends the given <code>UnsignedSignatureProperties</code>; if this structure is already
   * marshalled, they are marshalled into it too.
   * 
   * @param unsignedSignatureProperties
   *          the properties to append
   * @param context
   *          the context used for marshalling
   * @throws MarshalException
   *           if marshalling fails
   * @throws XMLSignatureException
   *           if <code>UnsignedSignatureProperties</code> are already present
   */
  public void appendUnsignedSignatureProperties(
      UnsignedSignaturePropertiesImpl unsignedSignatureProperties, DOMCryptoContext context)
      throws MarshalException, XMLSignatureException {
    // Each part can be set only once. A second append throws and leaves the existing part in
    // place.
    if (unsignedSignatureProperties_ != null) {
      throw new XMLSignatureException("UnsignedSignatureProperties are already present");
    }
    // The part is registered before marshalling, so it stays in getChildStructures even if the
    // marshal below throws.
    putChildStructure(unsignedSignatureProperties);
    // A state of at least 1 means this structure is already marshalled, so the new part must be
    // written into the existing node.
    if (state_ >= 1) {
      // UnsignedSignatureProperties precede UnsignedDataObjectProperties
      unsignedSignatureProperties.marshal(context, getNode(),
          unsignedDataObjectProperties_ != null ? unsignedDataObjectProperties_.getNode() : null);
    }
  }

  /**
   * Appends the given <code>UnsignedDataObjectProperties</code>; if this structure is already
   * marshalled, they are marshalled into it too.
   * 
   * @param unsignedDataObjectProperties
   *          the properties to append
   * @param context
   *          the context used for marshalling
   * @throws MarshalException
   *           if marshalling fails
   * @throws XMLSignatureException
   *           if <code>UnsignedDataObjectProperties</code> are already present
   */
  public void appendUnsignedDataObjectProperties(
      UnsignedDataObjectPropertiesImpl unsignedDataObjectProperties, DOMCryptoContext context)
      throws MarshalException, XMLSignatureException {
    // Each part can be set only once. A second append throws and leaves the existing part in
    // place.
    if (unsignedDataObjectProperties_ != null) {
      throw new XMLSignatureException("UnsignedDataObjectProperties are already present");
    }
    putChildStructure(unsignedDataObjectProperties);
    // A null next sibling appends after any UnsignedSignatureProperties, which keeps the required
    // order.
    if (state_ >= 1) {
      unsignedDataObjectProperties.marshal(context, getNode(), null);
    }
  }

  public String getLocalName() {
    return "UnsignedProperties";
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    // The base class's returned attribute is not used. The result is the Id attribute for id_, or
    // null when id_ is null.
    super.marshalIDAttribute(context, element);
    Attr idAttr = null;
    if (id_ != null) {
      idAttr = DOMUtils.getOwnerDocument(element).createAttributeNS("", "Id");
      idAttr.setValue(id_);
    }
    return idAttr;
  }

  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context)
      throws MarshalException {
    id_ = unmarshalIDAttribute(attrs, context, "Id");
    super.unmarshalAttributes(attrs, context);
  }

  protected List getChildStructures() {
    // UnsignedSignatureProperties are listed before UnsignedDataObjectProperties, the same order
    // the append methods keep in the DOM.
    List childs = super.getChildStructures();
    if (unsignedSignatureProperties_ != null) {
      childs.add(unsignedSignatureProperties_);
    }
    if (unsignedDataObjectProperties_ != null) {
      childs.add(unsignedDataObjectProperties_);
    }
    return childs;
  }

  protected void putChildStructure(DOMStructure structure) throws MarshalException {
    super.putChildStructure(structure);
    // A second child of the same type replaces the first. The append methods reject this case, but
    // unmarshalling does not.
    if (structure instanceof UnsignedSignaturePropertiesImpl) {
      unsignedSignatureProperties_ = (UnsignedSignaturePropertiesImpl) structure;
    } else if (structure instanceof UnsignedDataObjectPropertiesImpl) {
      unsignedDataObjectProperties_ = (UnsignedDataObjectPropertiesImpl) structure;
    }
  }
}
