/*
 * Holds the OCSP values of a XAdES structure as a list of child structures, filled either from a
 * caller's list or by unmarshalling a DOM node. putChildStructure lets only
 * EncapsulatedOCSPValueImpl children into the list. getChildStructures returns them after the base
 * class's children, and getOCSPValues hands out a read-only view.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * <code>OCSPValuesImpl</code>.
 */
public class OCSPValuesImpl extends XadesDOMStructure {
  
  /**
   * Starts empty so that getChildStructures can still add from it when the list constructor
   * received null.
   */
  private List ocspValues = new ArrayList();
  
  public OCSPValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }
  
  public OCSPValuesImpl(List ocspValues) {
    if (ocspValues == null) {
      return;
    }
    // The caller's list is kept by reference, not copied, so later changes to it show up here.
    this.ocspValues = ocspValues;
  }
  
  public List getOCSPValues() {
    return Collections.unmodifiableList(ocspValues);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OCSPValues";
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {
    List childs = super.getChildStructures();
    childs.addAll(ocspValues);
    return childs;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure structure) throws MarshalException {
    super.putChildStructure(structure);
    if (structure instanceof EncapsulatedOCSPValueImpl) {
      ocspValues.add(structure);
      return;
    }
  }

}
