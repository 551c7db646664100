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
 * The XAdES element OCSPRefs: the list of OCSPRef elements inside CompleteRevocationRefs and AttributeRevocationRefs.
 */
public class OCSPRefsImpl extends XadesDOMStructure {

  /**
   * The list of included <code>OCSPRef</code>s.
   */
  private List ocspRefs_;

  /**
   * Constructor. Unmarshal the XAdES element OCSPRefs in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element OCSPRefs.
   * @throws MarshalException If the unmarshalling fails.
   */
  public OCSPRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // The list must exist before unmarshal, because putChildStructure adds each parsed OCSPRef to
    // it.
    ocspRefs_ = new ArrayList();
    unmarshal(context);
  }

  /**
   * Constructor. Instantiates the XAdES element OCSPRefs.
   * 
   * @param ocspRefs The <code>OCSPRef</code>s.
   */
  public OCSPRefsImpl(List ocspRefs) {
    ocspRefs_ = Utils.copyList(ocspRefs, OCSPRefImpl.class, "ocspRefs", false, false);
  }

  /**
   * Returns the list of included <code>OCSPRef</code>s. The resulting list is unmodifiable.
   * 
   * @return the list of included <code>OCSPRef</code>s.
   */
  public List getOCSPRefs() {
    // This is a read-only view of the internal list, so it reflects later additions from
    // unmarshalling.
    return Collections.unmodifiableList(ocspRefs_);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OCSPRefs";
  }

  protected List getChildStructures() {
    List children = super.getChildStructures();
    // The OCSPRef children are marshalled in list order.
    children.addAll(ocspRefs_);
    return children;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    // Child structures of any other type are not kept in the list.
    if (childStructure instanceof OCSPRefImpl) {
      ocspRefs_.add(childStructure);
    }
  }
}
