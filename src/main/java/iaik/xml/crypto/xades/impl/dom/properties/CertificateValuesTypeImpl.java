/*
 * Base for elements that hold a non-empty list of certificate values plus an optional Id. Each
 * value is either an encapsulated X.509 certificate or another kind of certificate. Parsing
 * collects qualifying children through putChildStructure and rejects an element that yields none.
 * The other constructor copies a caller's list, checked against both value classes. The Id is read
 * in unmarshalAttributes and produced by marshalIDAttribute, while getChildStructures adds the
 * values after the superclass's children.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XAdES implementation of the xades:CertificateValuesType type.
 */
public abstract class CertificateValuesTypeImpl extends XadesDOMStructure {

  /**
   * Mixed list of EncapsulatedX509CertificateImpl and OtherCertificateImpl entries, kept in the
   * order they were added.
   */
  private List certificates;

  private String elementId;

  /**
   * Both value classes are cached after their first lookup by the list-copying constructor.
   */
  static Class encapsulatedX509Class;

  static Class otherCertificateClass;

  protected CertificateValuesTypeImpl(DOMCryptoContext context, Node node) throws MarshalException {

    super(node);

    if (context == null) throw new NullPointerException("Argument 'context' must not be null");

    // Must exist before unmarshal, since putChildStructure appends to it.
    certificates = new ArrayList();

    unmarshal(context);

    // An element with no recognised certificate values is treated as incomplete.
    if (certificates.isEmpty()) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  protected CertificateValuesTypeImpl(List certificates, String elementId) {

    // Both class references are resolved lazily and passed as the allowed element types for the
    // copy. elementId may be null.
    this.certificates = Utils.copyList(certificates, new Class[] {
        encapsulatedX509Class != null ? encapsulatedX509Class : (encapsulatedX509Class = loadClass("iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedX509CertificateImpl")),
        otherCertificateClass != null ? otherCertificateClass : (otherCertificateClass = loadClass("iaik.xml.crypto.xades.impl.dom.properties.OtherCertificateImpl")) },
        "values", false, false);
    this.elementId = elementId;
  }

  public List getCertificates() {
    return Collections.unmodifiableList(certificates);
  }

  public String getId() {
    return elementId;
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    result.addAll(certificates);
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);

    if ((childStructure instanceof EncapsulatedX509CertificateImpl)
        || (childStructure instanceof OtherCertificateImpl)) {
      certificates.add(childStructure);
    }
  }

  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context)
      throws MarshalException {
    // The Id is read before the superclass handles the remaining attributes.
    elementId = unmarshalIDAttribute(attrs, context, "Id");
    super.unmarshalAttributes(attrs, context);
  }

  /**
   * Returns an unqualified Id attribute when elementId is set, and null when it is not.
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    super.marshalIDAttribute(context, element);

    if (elementId != null) {
      Attr attribute = DOMUtils.getOwnerDocument(element).createAttributeNS("", "Id");
      attribute.setValue(elementId);
      return attribute;
    }

    return null;
  }

  static Class loadClass(String className){
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // this should not happen
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
