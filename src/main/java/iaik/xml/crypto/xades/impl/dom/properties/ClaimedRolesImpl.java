/*
 * Holds a non-empty list of claimed-role child structures, either read from an existing DOM
 * element or built from a caller's list. The DOM constructor runs unmarshal, which passes each
 * recognized child through putChildStructure, and then rejects the element if no role was
 * collected. getChildStructures hands the roles back to the base class for output. The class used
 * to type-check the copied list is loaded by name on first use and cached in a static field.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class ClaimedRolesImpl extends XadesDOMStructure {
  
  private List /* ClaimedRoleImpl */ claimedRoles; //1..n
  
  public ClaimedRolesImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    
    // The list must exist before unmarshal runs, because putChildStructure adds to it during that
    // call.
    this.claimedRoles = new ArrayList();
    
    unmarshal(context);
    
    // An element with zero ClaimedRole children fails here instead of yielding an empty structure.
    if (this.claimedRoles.isEmpty()) {
      throw new MarshalException("The content of element '" +
        node + "' is not complete.");
    }
  }

  public ClaimedRolesImpl(List claimedRoles) {
    // The element class is loaded only when the cached field is still null, so later constructions
    // reuse the same Class object.
    this.claimedRoles = Utils.copyList(claimedRoles, claimedRoleClass == null ? 
     (claimedRoleClass = loadClass("iaik.xml.crypto.xades.impl.dom.properties.ClaimedRoleImpl")) : claimedRoleClass, "claimedRoles", false, false);
  }
  
  public List getClaimedRoles() {
    return this.claimedRoles;
  }
  
  public String getLocalName() {
    return "ClaimedRoles";
  }

  protected List getChildStructures() {
    List children = super.getChildStructures();

    children.addAll(this.claimedRoles);

    return children;
  }

  protected void putChildStructure(DOMStructure childStructure) 
    throws MarshalException {
    super.putChildStructure(childStructure);

    // Other child kinds are still registered with the base class by the call above, but only
    // ClaimedRoleImpl instances join the list.
    if (childStructure instanceof ClaimedRoleImpl) {
      this.claimedRoles.add(childStructure);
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
     // The checked exception becomes an Error, so the list constructor needs no throws clause.
     throw new NoClassDefFoundError(e.getMessage());
   }
 }

 /** Cached reference on class ClaimedRoleImpl. */
 static Class claimedRoleClass;
}
