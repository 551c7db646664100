package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.RenewedDigests;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <code>RenewedDigestsImpl</code>.
 */
public class RenewedDigestsImpl extends XadesDOMStructure 
  implements RenewedDigests {
  
  /**
   * Holds RecomputedDigestValueImpl children in order. The list and unmarshalling constructors
   * require at least one value.
   */
  private List recomputedDigestValues = new ArrayList();
  private DigestMethod digestMethod;
  protected String id_;

  /**
   * Loaded by name on first use and cached. Concurrent first calls may each look it up, which only
   * repeats the lookup.
   */
  static Class recomputedDigestValueClass;
  
  /**
   * Creates unmarshalled RenewedDigestsImpl.
   * 
   * @param node The Element that contain a RenewedDigests element
   */
  public RenewedDigestsImpl(Node node) {
    // Does not unmarshal, so every field keeps its default until unmarshal is called.
    super(node);
  }


  /**
   * Create a new RenewedDigestsImpl.
   * 
   * @param digestMethod
   *          the DigestMethod used to compute the digest value of this dom
   *          structure
   * @param id
   *          the id attribute of this dom structure
   */
  public RenewedDigestsImpl(DigestMethod digestMethod, String id) {
    // The value list starts empty. Values can be set later through setRecomputedDigestValues.
    if (digestMethod == null) {
      throw new NullPointerException("Argument \"digestMehtod\" must not be null.");
    }
    this.digestMethod = digestMethod;
    this.id_ = id;
  }

  /**
   * Create a new RenewedDigestsImpl.
   * 
   * @param digestMethod
   *          the DigestMethod used to compute the digest value of this dom
   *          structure
   * @param recomputedDigestValues
   *          the recomputed digest values of this dom structure
   * @param id
   *          the id attribute of this dom structure
   */
  public RenewedDigestsImpl(DigestMethod digestMethod,
    List/* <RecomputedDigestValue> */recomputedDigestValues, String id) {
    if (digestMethod == null) {
      throw new NullPointerException("Argument \"digestMehtod\" must not be null.");
    }
    if (recomputedDigestValues == null) {
      throw new NullPointerException("Argument \"recomputedDigestValues\" must not be null.");
    }
    // An empty list is rejected just like null.
    if (recomputedDigestValues.isEmpty()) {
      throw new NullPointerException("\"recomputedDigestValues\" list must not be empty.");
    }
    this.digestMethod = digestMethod;
    // The list is stored by reference, not copied.
    this.recomputedDigestValues = recomputedDigestValues;
    this.id_ = id;
  }

  /**
   * Unmarshal an XML <code>RenewedDigests</code> an create a new 
   * <code>RenewedDigestsImpl</code> from it.
   * 
   * @param context
   * @param node
   * @throws MarshalException
   */
  public RenewedDigestsImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // unmarshal appends to this list through putChildStructure. At least one value must result, or
    // the next check fails.
    recomputedDigestValues = new ArrayList();
    unmarshal(context);
    if (recomputedDigestValues.isEmpty()) {
      throw new MarshalException("The content of element '"
          + node + "' is not complete.");
    }
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#marshalIDAttribute(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Element)
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    super.marshalIDAttribute(context, element);
    // set optional Id attribute
    Attr idAttr = null;
    if (id_ != null) {
      Document doc = element.getOwnerDocument();
      idAttr = doc.createAttributeNS("", "Id");
      idAttr.setValue(id_);
    }
    return idAttr;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap, javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) 
    throws MarshalException {
    // get the Id attribute's value
    id_ = unmarshalIDAttribute(attrs, context, "Id");
    super.unmarshalAttributes(attrs, context);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {
    List childs = super.getChildStructures();
    // DigestMethod comes first, followed by the values in list order, matching the written child
    // order.
    childs.add(digestMethod);
    childs.addAll(recomputedDigestValues);
    return childs;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure structure)
    throws MarshalException {
    super.putChildStructure(structure);
    // There is no early return, so both checks run on every structure. Each type matches only one
    // of them.
    if (structure instanceof DigestMethodImpl) {
      digestMethod = (DigestMethodImpl) structure;
    }
    if (structure instanceof RecomputedDigestValueImpl) {
      recomputedDigestValues.add(structure);
    }
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.RenewedDigests#setRecomputedDigestValues(java.util.List)
   */
  public void setRecomputedDigestValues(List recomputedDigestValues) {
    // The element class is resolved by name the first time through and reused afterwards.
    this.recomputedDigestValues = 
      Utils.copyList(recomputedDigestValues, recomputedDigestValueClass 
          == null ? (recomputedDigestValueClass = loadClass(
                "iaik.xml.crypto.xades.impl.dom.properties.RecomputedDigestValueImpl"))
          : recomputedDigestValueClass, "recomputedDigestValues", false, false);
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.RenewedDigests#getRecomputedDigestValues()
   */
  public List getRecomputedDigestValues() {
    return Collections.unmodifiableList(recomputedDigestValues);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.RenewedDigests#getDigestMethod()
   */
  public DigestMethod getDigestMethod() {
    return digestMethod;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "RenewedDigests";
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getNamespace()
   */
  public String getNamespace() {
    return "http://uri.etsi.org/01903/v1.4.1#";
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class surfaces as an Error, not as a checked exception, so callers are not
      // forced to handle it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
