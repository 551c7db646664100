package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.UnsignedDataObjectProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A representation of the XAdES <code>UnsignedDataObjectProperties</code> element (a list of
 * <code>UnsignedDataObjectProperty</code>). Properties can be appended after marshalling.
 */
public class UnsignedDataObjectPropertiesImpl extends XadesDOMStructure
  implements UnsignedDataObjectProperties {

  /** The list of <code>UnsignedDataObjectPropertyImpl</code>s. */
  private List unsignedDataObjectProperties;

  /** The Id of the <code>UnsignedDataObjectProperties</code> element. */
  protected String id_;

  /**
   * The property class, loaded by name on the first use of the list constructor and reused from
   * then on.
   */
  static Class unsignedDataObjectPropertyClass;

  /**
   * Unmarshals an <code>UnsignedDataObjectProperties</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>UnsignedDataObjectProperties</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public UnsignedDataObjectPropertiesImpl(DOMCryptoContext context, Node node)
      throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Must exist before unmarshal runs, because putChildStructure adds to this list during
    // unmarshalling.
    unsignedDataObjectProperties = new ArrayList();
    unmarshal(context);
    // At least one UnsignedDataObjectProperty is required. An element with no such child is
    // rejected here.
    if (unsignedDataObjectProperties.isEmpty()) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  /**
   * Creates an <code>UnsignedDataObjectProperties</code> element.
   * 
   * @param unsignedDataObjectProperties
   *          the list of <code>UnsignedDataObjectProperty</code>s
   * @param id
   *          the Id of the <code>UnsignedDataObjectProperties</code> element
   */
  public UnsignedDataObjectPropertiesImpl(List unsignedDataObjectProperties, String id) {
    this.unsignedDataObjectProperties = Utils.copyList(unsignedDataObjectProperties,
        unsignedDataObjectPropertyClass != null ? unsignedDataObjectPropertyClass
            : (unsignedDataObjectPropertyClass = AnyType.loadClass(
                "iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertyImpl")),
        "unsignedDataObjectProperties", false, false);
    // May be null, in which case no Id attribute is produced.
    id_ = id;
  }

  /**
   * Appends the given <code>UnsignedDataObjectProperty</code>; if this structure is already
   * marshalled, it is marshalled into it too.
   * 
   * @param unsignedDataObjectProperty
   *          the property to append
   * @param context
   *          the context used for marshalling
   * @throws MarshalException
   *           if marshalling fails
   * @throws XMLSignatureException
   *           if appending fails
   */
  public void appendUnsignedDataObjectProperty(
      UnsignedDataObjectPropertyImpl unsignedDataObjectProperty, DOMCryptoContext context)
      throws MarshalException, XMLSignatureException {
    // The property is registered first, so it shows up in getChildStructures even if the marshal
    // below throws. There is no duplicate check, so appending the same property twice lists it
    // twice.
    putChildStructure(unsignedDataObjectProperty);
    // A state of at least 1 means this structure is already marshalled. The new property is then
    // written into the existing node. A null next sibling places it after all current children.
    if (state_ >= 1) {
      unsignedDataObjectProperty.marshal(context, getNode(), null);
    }
  }

  public String getLocalName() {
    return "UnsignedDataObjectProperties";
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
    List result = super.getChildStructures();
    // Properties follow the base class's children, in the order they were added.
    result.addAll(unsignedDataObjectProperties);
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    // Only UnsignedDataObjectPropertyImpl children are kept. Any other child is seen only by the
    // base class.
    if (childStructure instanceof UnsignedDataObjectPropertyImpl) {
      unsignedDataObjectProperties.add(childStructure);
    }
  }
}
