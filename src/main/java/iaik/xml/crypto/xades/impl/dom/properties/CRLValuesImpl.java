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
 * This class provides a concrete implementation of the CRLValues element.
 */
public class CRLValuesImpl extends XadesDOMStructure
{
  /**
   * The list of enclosed <code>CRL</code>s.
   */
  private List crlValues;

  /**
   * Lazily loaded class of the list elements.
   */
  static Class encapsulatedCRLValueClass;

  /**
   * Constructs an CRLValuesImpl from an element.
   * 
   * @param context
   *            the context used for unmarshalling
   * @param node
   *            the element corresponding to the CRLValues
   * @throws MarshalException
   */
  public CRLValuesImpl(DOMCryptoContext context, Node node) throws MarshalException
  {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // The list must exist before unmarshal, because putChildStructure appends each
    // EncapsulatedCRLValueImpl to it.
    crlValues = new ArrayList();
    unmarshal(context);

    if (crlValues == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }
  
  /**
   * Constructs an <code>CRLValuesImpl</code> from a list of
   * <code>EncapsulatedCRLValue</code>s.
   * 
   * @param crlValues
   *            the list of included <code>EncapsulatedCRLValue</code>s.
   */
  public CRLValuesImpl(List crlValues)
  {
    // EncapsulatedCRLValueImpl is loaded by name on the first call and cached in
    // encapsulatedCRLValueClass afterwards.
    this.crlValues = Utils.copyList(crlValues,
        (encapsulatedCRLValueClass == null) 
            ? (encapsulatedCRLValueClass = loadClass("iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedCRLValueImpl"))
                : encapsulatedCRLValueClass, "crlValues", false, false);
  }

  /**
   * Returns an (unmodifiable) list of enclosed <code>EncapsulatedCRLValue</code>s.
   * 
   * @return list of enclosed <code>EncapsulatedCRLValue</code>s.
   */
  public List getCRLValues()
  {
    return Collections.unmodifiableList(crlValues);
  }

  public String getLocalName()
  {
    return "CRLValues";
  }

  protected List getChildStructures()
  {
    // call superclass getChildStructures() method to add own content too
    List ownContent = super.getChildStructures();
    // Encapsulated CRL values follow the superclass content, in list order.
    ownContent.addAll(crlValues);
    return ownContent;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException
  {
    // call superclass putChildStructure() method to add own child too
    super.putChildStructure(childStructure);
    // Child structures of any other type are left to the superclass.
    if (childStructure instanceof EncapsulatedCRLValueImpl) {
      crlValues.add(childStructure);
    }
  }

  /**
   * A missing class surfaces as NoClassDefFoundError, an unchecked Error, instead of a checked
   * exception.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
