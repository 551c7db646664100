package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.UnsignedDataObjectProperty;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A representation of a XAdES <code>UnsignedDataObjectProperty</code> element (any unsigned property of the signed data objects).
 */
public class UnsignedDataObjectPropertyImpl extends AnyType implements UnsignedDataObjectProperty {

  /**
   * Unmarshals a <code>UnsignedDataObjectProperty</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>UnsignedDataObjectProperty</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public UnsignedDataObjectPropertyImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // There is no context check here, and the content is handled entirely by AnyType.
    super(node);
    unmarshal(context);
  }

  /**
   * Creates a <code>UnsignedDataObjectProperty</code> with the given content.
   * 
   * @param content
   *          the list of XMLStructures contained
   */
  public UnsignedDataObjectPropertyImpl(List content) {
    // The content list goes to AnyType, which holds it. This class adds only the element name.
    super(content);
  }

  public String getLocalName() {
    return "UnsignedDataObjectProperty";
  }
}
