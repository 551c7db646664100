/*
 * Wraps a non-empty list of commitment type qualifier structures, built either from a DOM element
 * or from a caller's list. During unmarshal, putChildStructure keeps only qualifier instances, and
 * the DOM constructor then rejects an element with none. getQualifiers gives callers a read-only
 * view, while getChildStructures exposes the same list to the base class for marshalling. The
 * qualifier class used to type-check a copied list is loaded once and cached in a static field.
 */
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

public class CommitmentTypeQualifiersImpl extends XadesDOMStructure {
  
  private List /* CommitmentTypeQualifierImpl */ qualifiers; //1..n

  public CommitmentTypeQualifiersImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    
    // Must exist before unmarshal, which appends qualifiers to it.
    this.qualifiers = new ArrayList();
    
    unmarshal(context);
    
    if (this.qualifiers.isEmpty()) {
      throw new MarshalException("The content of elment '" +
        node + "' is not complete.");
    }
  }
  
  public CommitmentTypeQualifiersImpl(List qualifiers) {
    // Loads the qualifier class only while the cached field is null, then reuses it.
    this.qualifiers = Utils.copyList(qualifiers, qualifierClass == null ? 
      (qualifierClass = loadClass("iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeQualifierImpl")) : 
      qualifierClass, "qualifiers", false, false);
  }
  
  public List getQualifiers() {
    // The view cannot be modified by callers but still reflects additions made through
    // putChildStructure.
    return Collections.unmodifiableList(this.qualifiers);
  }
  
  public String getLocalName() {
    return "CommitmentTypeQualifiers";
  }

  protected List getChildStructures() {
    List children = super.getChildStructures();

    children.addAll(this.qualifiers);

    return children;
  }
  
  protected void putChildStructure(DOMStructure childStructure) 
    throws MarshalException {
    super.putChildStructure(childStructure);

    if (childStructure instanceof CommitmentTypeQualifierImpl) {
      this.qualifiers.add(childStructure);
    }
  }
  
  /** Auxiliary method to convert reflection exceptions to internal errors.
   *   @param name The full qualified class name.
   *   @return The class object.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // Turns the checked exception into an Error so that the list constructor needs no throws
      // clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Cached reference on class CommitmentTypeQualifierImpl. */
  static Class qualifierClass;
}
