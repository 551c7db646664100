/*
 * Holds an ordered list of V2 certificate identifiers and exposes it read-only. The list is either
 * parsed from a DOM element or copied from a caller's list. During parsing, unmarshalStructures
 * turns each child element into a structure and passes it to putChildStructure, which keeps only
 * CertIDV2Impl instances in the list. getChildStructures returns these after the superclass's
 * children when the element is written. Subclasses supply the element name.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.CertIDListV2Type;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XAdES implementation of xades:CertIDListV2Type interface.
 */
public abstract class CertIDListV2Impl extends XadesDOMStructure implements CertIDListV2Type {

  /**
   * Ordered cert IDs. The parsing constructor creates this list before calling unmarshal because
   * putChildStructure appends to it.
   */
  private List certIDs;

  /**
   * Cached CertIDV2Impl class, resolved on first use by the list-copying constructor.
   */
  static Class certIDV2Class;

  protected CertIDListV2Impl() {
  }

  protected CertIDListV2Impl(Node node) {
    super(node);
  }

  protected CertIDListV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);

    if (context == null) throw new NullPointerException("Argument 'context' must not be null");

    certIDs = new ArrayList();

    unmarshal(context);

    if (certIDs == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  protected CertIDListV2Impl(List certIDs) {
    // The element class is looked up once and cached in certIDV2Class, then passed to
    // Utils.copyList when the caller's list is copied.
    this.certIDs = Utils.copyList(certIDs, certIDV2Class != null ? certIDV2Class : (certIDV2Class =
        loadClass("iaik.xml.crypto.xades.impl.dom.properties.CertIDV2Impl")), "certIDs", false,
        false);
  }

  /**
   * Callers get a read-only view, but the underlying list can still grow through
   * putChildStructure.
   */
  public List getCertIDs() {
    return Collections.unmodifiableList(certIDs);
  }

  protected void unmarshalStructures(NodeList children, DOMCryptoContext context)
      throws MarshalException {
    if (children == null) return;

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);

      if (child.getNodeType() == Node.ELEMENT_NODE) {
        String localName = child.getLocalName();
        DOMStructure element = null;

        // A Cert child is built under the CertV2 key so it is read as a V2 identifier. Other
        // elements use the default lookup, and a null result is dropped.
        if ((localName != null) && localName.equals("Cert")) {
          element = getInstance(child, "CertV2", context);
        } else {
          element = getInstance(child, context);
        }

        if (element != null) putChildStructure(element);
      }
    }
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    result.addAll(certIDs);
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    // Only V2 cert IDs enter the list. Other children are still registered with the superclass.
    if (childStructure instanceof CertIDV2Impl) {
      certIDs.add(childStructure);
    }
  }

  /**
   * Turns a missing class into the unchecked NoClassDefFoundError, so the static lookups need no
   * throws clause.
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
