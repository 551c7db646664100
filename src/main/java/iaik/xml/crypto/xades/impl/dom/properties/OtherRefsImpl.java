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
 * The XAdES element OtherRefs: the list of OtherRef elements inside CompleteRevocationRefs and AttributeRevocationRefs.
 */
public class OtherRefsImpl extends XadesDOMStructure {

  /**
   * The list of included <code>OtherRef</code>s.
   */
  private List otherRefs_;

  /**
   * Constructor. Unmarshal the XAdES element OtherRefs in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element OtherRefs.
   * @throws MarshalException If the unmarshalling fails.
   */
  public OtherRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // The list must exist before unmarshal, because putChildStructure adds each parsed OtherRef to
    // it. Without it the first child would cause a NullPointerException.
    otherRefs_ = new ArrayList();
    unmarshal(context);
  }

  /**
   * Constructor. Instantiates the XAdES element OtherRefs.
   * 
   * @param otherRefs The <code>OtherRef</code>s.
   */
  public OtherRefsImpl(List otherRefs) {
    otherRefs_ = Utils.copyList(otherRefs, OtherRefImpl.class, "otherRefs", false, false);
  }

  /**
   * Returns the list of included <code>OtherRef</code>s. The resulting list is unmodifiable.
   * 
   * @return the list of included <code>OtherRef</code>s.
   */
  public List getOtherRefs() {
    // This is a read-only view of the internal list, so callers cannot add or remove OtherRefs
    // through it.
    return Collections.unmodifiableList(otherRefs_);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OtherRefs";
  }

  protected List getChildStructures() {
    List children = super.getChildStructures();
    // The OtherRef children are marshalled in list order.
    children.addAll(otherRefs_);
    return children;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    // Child structures of any other type are not kept in the list.
    if (childStructure instanceof OtherRefImpl) {
      otherRefs_.add(childStructure);
    }
  }
}
