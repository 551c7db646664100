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
 * This class provides a concrete implementation of the CRLRefs
 * element.
 */
public class CRLRefsImpl extends XadesDOMStructure
{
  /**
   * The list of included <code>CRLRef</code>s.
   */
  private List crlRefs;

  /**
   * Lazily loaded class of the list elements.
   */
  static Class crlRefImplClass;

  /**
   * Constructs an CRLRefsImpl from an element.
   * 
   * @param context
   *            the context used for unmarshalling
   * @param node
   *            the element corresponding to the CRLRefs
   * @throws MarshalException
   */
  public CRLRefsImpl(DOMCryptoContext context, Node node) throws MarshalException
  {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // The list must exist before unmarshal, because putChildStructure appends each CRLRef to it.
    crlRefs = new ArrayList();
    unmarshal(context);

    if (crlRefs == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }
  
  /**
   * The element class CRLRefImpl is loaded by name on first use and cached in the static field for
   * later calls.
   */
  public CRLRefsImpl(List crlRefs)
  {
    this.crlRefs = Utils.copyList(crlRefs, 
        (crlRefImplClass == null) ? (crlRefImplClass = loadClass("iaik.xml.crypto.xades.impl.dom.properties.CRLRefImpl"))
            : crlRefImplClass, "crlRefs", false, false);
  }

  /**
   * Returns the list of included <code>CRLRef</code>s. The resulting list is
   * unmodifiable.
   * 
   * @return the list of included <code>CRLRef</code>s.
   */
  public List getCRLRefs()
  {
    return Collections.unmodifiableList(crlRefs);
  }

  public String getLocalName()
  {
    return "CRLRefs";
  }

  protected List getChildStructures()
  {
    // call superclass getChildStructures() method to add own content too
    List ownContent = super.getChildStructures();
    // CRLRef children follow the superclass content, in list order.
    ownContent.addAll(crlRefs);
    return ownContent;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException
  {
    // call superclass putChildStructure() method to add own child too
    super.putChildStructure(childStructure);
    // Other child structures are handled only by the superclass.
    if (childStructure instanceof CRLRefImpl) {
      crlRefs.add(childStructure);
    }
  }

  /**
   * ClassNotFoundException is rethrown as an unchecked Error, so the list constructor declares no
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
