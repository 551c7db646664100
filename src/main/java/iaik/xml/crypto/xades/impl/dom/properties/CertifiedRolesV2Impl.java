/*
 * Same list handling as CertifiedRolesImpl, but for CertifiedRoleV2Impl entries under the
 * CertifiedRolesV2 element name. Its unmarshalStructures routes each CertifiedRole child to the V2
 * implementation, since both role classes use that local name. Every structure it builds goes to
 * putChildStructure, which keeps only V2 roles.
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
import org.w3c.dom.NodeList;

/**
 * XAdES implementation of the xades:CertifiedRolesV2 element.
 */
public class CertifiedRolesV2Impl extends XadesDOMStructure
{

  /**
   * Public element name, also returned by getLocalName.
   */
  public static final String LOCAL_NAME = "CertifiedRolesV2";

  private List certifiedRoles;

  static Class certifiedRoleV2Class;

  public CertifiedRolesV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);

    if (context == null) throw new NullPointerException("Argument 'context' must not be null");

    // Must exist before unmarshal. A parse that finds no V2 roles throws MarshalException.
    certifiedRoles = new ArrayList();

    unmarshal(context);

    if (certifiedRoles.isEmpty()) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }

  }

  public CertifiedRolesV2Impl(List certifiedRoles) {
    // The copy is checked against the lazily loaded and cached CertifiedRoleV2Impl class.
    this.certifiedRoles = Utils.copyList(certifiedRoles, certifiedRoleV2Class != null ? certifiedRoleV2Class : (certifiedRoleV2Class = loadClass("iaik.xml.crypto.xades.impl.dom.properties.CertifiedRoleV2Impl")), "certifiedRoles",
        false, false);
  }

  public List getCertifiedRoles() {
    return Collections.unmodifiableList(certifiedRoles);
  }

  public String getLocalName() {
    return LOCAL_NAME;
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    result.addAll(certifiedRoles);
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);

    // Other children are registered only with the superclass and never counted as roles.
    if (childStructure instanceof CertifiedRoleV2Impl) {
      certifiedRoles.add(childStructure);
    }
  }

  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {

    // A null child list means there is nothing to read and leaves the list empty, which the
    // parsing constructor then rejects.
    if (children == null) return;

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);

      if (child.getNodeType() == Node.ELEMENT_NODE) {
        String localName = child.getLocalName();
        DOMStructure element = null;

        // Example: a CertifiedRole child is built with the CertifiedRoleV2 key. Any other element
        // falls back to the default lookup, and a null result is skipped.
        if ((localName != null) && localName.equals("CertifiedRole")) {
          element = getInstance(child, "CertifiedRoleV2", context);
        } else {
          element = getInstance(child, context);
        }

        if (element != null) putChildStructure(element);
      }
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
