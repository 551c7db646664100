package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element OtherValues: the list of OtherValue elements inside RevocationValues and AttributeRevocationValues.
 */
public class OtherValuesImpl extends XadesDOMStructure {

  /**
   * The list of included <code>OtherValue</code>s.
   */
  private List otherValues_;

  /**
   * Constructor. Unmarshal the XAdES element OtherValues in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element OtherValues.
   * @throws MarshalException If the unmarshalling fails.
   */
  public OtherValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // The list must exist before unmarshal, because putChildStructure adds each parsed OtherValue
    // to it. Without it the first child would cause a NullPointerException.
    otherValues_ = new ArrayList();
    unmarshal(context);
  }

  /**
   * Constructor. Instantiates the XAdES element OtherValues.
   * 
   * @param otherValues The <code>OtherValue</code>s.
   */
  public OtherValuesImpl(List otherValues) {
    otherValues_ = Utils.copyList(otherValues, OtherValueImpl.class, "otherValues", false, false);
  }

  /**
   * Returns the list of included <code>OtherValue</code>s. The resulting list is unmodifiable.
   * 
   * @return the list of included <code>OtherValue</code>s.
   */
  public List getOtherValues() {
    // This is a read-only view of the internal list, so callers cannot add or remove OtherValues
    // through it.
    return Collections.unmodifiableList(otherValues_);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OtherValues";
  }

  protected List getChildStructures() {
    List children = super.getChildStructures();
    // The OtherValue children are marshalled in list order.
    children.addAll(otherValues_);
    return children;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    // Child structures of any other type are not kept in the list.
    if (childStructure instanceof OtherValueImpl) {
      otherValues_.add(childStructure);
    }
  }
}
