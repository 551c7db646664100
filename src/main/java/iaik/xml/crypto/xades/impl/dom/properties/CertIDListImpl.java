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
 * This class provides an abstract implementation of a list of
 * <code>CertID</code>s.
 */
public abstract class CertIDListImpl extends XadesDOMStructure
{
  /**
   * The list contains <code>CertID</code>s.
   */
  private List certIDs;

  /**
   * Lazily loaded class of the list elements.
   */
  static Class certIDImplClass;

  /**
   * Neither this constructor nor the node-only one creates the CertID list.
   */
  protected CertIDListImpl()
  {
  }
  
  protected CertIDListImpl(Node node)
  {
    super(node);
  }
  
  protected CertIDListImpl(DOMCryptoContext context, Node node) throws MarshalException
  {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // The list must exist before unmarshal, because putChildStructure appends each CertIDImpl to
    // it.
    certIDs = new ArrayList();
    unmarshal(context);

    if (certIDs == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }
  
  
  /**
   * CertIDImpl is loaded by name on first use and cached in certIDImplClass for later calls.
   */
  protected CertIDListImpl(List certIDs) 
  {
    this.certIDs = Utils.copyList(certIDs, 
        (certIDImplClass == null) ? (certIDImplClass = loadClass("iaik.xml.crypto.xades.impl.dom.properties.CertIDImpl"))
            : certIDImplClass, "certIDs", false, false);
  }
  
  /**
   * Returns the list of <code>CertID</code>s. 
   * The resulting list is unmodifiable.
   * 
   * @return the list of <code>CertID</code>s.
   */
  public List getCertIDs() 
  {
    return Collections.unmodifiableList(certIDs);
  }
  
  protected List getChildStructures()
  {
    // call superclass getChildStructures() method to add own content too
    List ownContent = super.getChildStructures();
    // CertID children follow the superclass content, in list order.
    ownContent.addAll(certIDs);
    return ownContent;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException
  {
    // call superclass putChildStructure() method to add own child too
    super.putChildStructure(childStructure);

    // Only CertIDImpl children are collected; others are left to the superclass.
    if (childStructure instanceof CertIDImpl) {
      certIDs.add(childStructure);
    }
  }

  /**
   * ClassNotFoundException is turned into an unchecked Error, so the list constructor declares no
   * checked exception.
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
