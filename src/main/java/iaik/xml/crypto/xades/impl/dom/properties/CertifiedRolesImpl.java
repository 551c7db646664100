/*
 * Keeps a non-empty ordered list of CertifiedRoleImpl entries for a CertifiedRoles element and
 * exposes it read-only. The list is either parsed from DOM or copied from a caller's list. Parsing
 * appends matching children through putChildStructure, and getChildStructures writes them after
 * the superclass's children.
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

/**
 * XAdES implementation of the xades:CertifiedRoles element.
 */
public class CertifiedRolesImpl extends XadesDOMStructure {

  private List certifiedRoles;

  static Class certifiedRoleClass;

  public CertifiedRolesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);

    if (context == null) throw new NullPointerException("Argument 'context' must not be null");

    // Created before unmarshal because putChildStructure appends to it. An element that yields no
    // roles is rejected.
    certifiedRoles = new ArrayList();

    unmarshal(context);

    if (certifiedRoles.isEmpty()) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }

  }

  public CertifiedRolesImpl(List certifiedRoles) {
    // The role class is looked up once, cached in certifiedRoleClass and used to check the copied
    // list.
    this.certifiedRoles = Utils.copyList(certifiedRoles, certifiedRoleClass != null ? certifiedRoleClass : (certifiedRoleClass = loadClass("iaik.xml.crypto.xades.impl.dom.properties.CertifiedRoleImpl")), "certifiedRoles", false,
        false);
  }

  public List getCertifiedRoles() {
    return Collections.unmodifiableList(certifiedRoles);
  }

  public String getLocalName() {
    return "CertifiedRoles";
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    result.addAll(certifiedRoles);
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);

    // Children of other types are registered only with the superclass.
    if (childStructure instanceof CertifiedRoleImpl) {
      certifiedRoles.add(childStructure);
    }
  }

  /**
   * A missing class surfaces as an unchecked NoClassDefFoundError.
   */
  static Class loadClass(String className){
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // this should not happen
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
