package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A representation of the XAdES <code>SignedProperties</code> element, holding the
 * <code>SignedSignatureProperties</code> and the <code>SignedDataObjectProperties</code>.
 * It is covered by a <code>ds:Reference</code> of the signature.
 */
public class SignedPropertiesImpl extends XadesDOMStructure implements SignedProperties {

  /** The <code>SignedSignatureProperties</code> element. */
  protected SignedSignaturePropertiesImpl signedSignatureProperties_;

  /** The <code>SignedDataObjectProperties</code> element. */
  protected SignedDataObjectPropertiesImpl signedDataObjectProperties_;

  /** The Id of the <code>SignedProperties</code> element. */
  protected String id_;

  /**
   * Unmarshals a <code>SignedProperties</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>SignedProperties</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public SignedPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    // Checked only after super(node), since the call to super must come first.
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Creates a <code>SignedProperties</code> element from the given properties.
   * 
   * @param signedSignatureProperties
   *          the <code>SignedSignatureProperties</code>, or null
   * @param signedDataObjectProperties
   *          the <code>SignedDataObjectProperties</code>, or null
   * @param id
   *          the Id of the <code>SignedProperties</code> element
   */
  public SignedPropertiesImpl(SignedSignaturePropertiesImpl signedSignatureProperties,
      SignedDataObjectPropertiesImpl signedDataObjectProperties, String id) {
    // Either part may be null. getChildStructures then leaves it out, and with both null the
    // element has no children.
    signedSignatureProperties_ = signedSignatureProperties;
    signedDataObjectProperties_ = signedDataObjectProperties;
    id_ = id;
  }

  /**
   * Returns the <code>SignedSignatureProperties</code>.
   * 
   * @return the <code>SignedSignatureProperties</code>, or null
   */
  public SignedSignatureProperties getSignedSignatureProperties() {
    return signedSignatureProperties_;
  }

  /**
   * Returns the <code>SignedDataObjectProperties</code>.
   * 
   * @return the <code>SignedDataObjectProperties</code>, or null
   */
  public SignedDataObjectProperties getSignedDataObjectProperties() {
    return signedDataObjectProperties_;
  }

  public String getLocalName() {
    return "SignedProperties";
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
    // The Id attribute is read first, then the base class handles the remaining attributes.
    id_ = unmarshalIDAttribute(attrs, context, "Id");
    super.unmarshalAttributes(attrs, context);
  }

  protected List getChildStructures() {
    // SignedSignatureProperties are listed before SignedDataObjectProperties, and null parts are
    // skipped.
    List childs = super.getChildStructures();
    if (signedSignatureProperties_ != null) {
      childs.add(signedSignatureProperties_);
    }
    if (signedDataObjectProperties_ != null) {
      childs.add(signedDataObjectProperties_);
    }
    return childs;
  }

  protected void putChildStructure(DOMStructure structure) throws MarshalException {
    super.putChildStructure(structure);
    // A second child of the same type replaces the first. Children of other types are seen only by
    // the base class.
    if (structure instanceof SignedSignaturePropertiesImpl) {
      signedSignatureProperties_ = (SignedSignaturePropertiesImpl) structure;
    } else if (structure instanceof SignedDataObjectPropertiesImpl) {
      signedDataObjectProperties_ = (SignedDataObjectPropertiesImpl) structure;
    }
  }
}
