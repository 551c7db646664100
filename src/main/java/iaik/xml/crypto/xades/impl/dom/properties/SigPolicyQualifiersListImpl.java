/*
 * Holds the qualifier children of a signature policy element, built either by parsing a DOM node
 * or from a caller's list. When parsing, the inherited unmarshal passes child structures to
 * putChildStructure, which keeps only SigPolicyQualifierImpl instances. When marshalling,
 * getChildStructures returns them after the base class's own children.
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
 * XAdES implementation of the xades:SigPolicyQualifiers element (list of
 * <code>SigPolicyQualifier</code>s) inside a <code>SignaturePolicyId</code>.
 */
public class SigPolicyQualifiersListImpl extends XadesDOMStructure {

  private List sigPolicyQualifiers;

  /**
   * Resolved by name on the first call of the list constructor, then cached here for all later
   * instances.
   */
  static Class sigPolicyQualifierClass;

  public SigPolicyQualifiersListImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);

    if (context == null) throw new NullPointerException("Argument 'context' must not be null");

    // Must exist before unmarshal runs, because putChildStructure adds to it.
    sigPolicyQualifiers = new ArrayList();

    unmarshal(context);

    // A parsed element that yields no qualifier is rejected as incomplete.
    if (sigPolicyQualifiers.isEmpty()) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  public SigPolicyQualifiersListImpl(List sigPolicyQualifiers) {
    this.sigPolicyQualifiers = Utils.copyList(sigPolicyQualifiers, sigPolicyQualifierClass != null
        ? sigPolicyQualifierClass : (sigPolicyQualifierClass = AnyType.loadClass(
            "iaik.xml.crypto.xades.impl.dom.properties.SigPolicyQualifierImpl")),
        "sigPolicyQualifiers", false, false);
  }

  public List getSigPolicyQualifiers() {
    // A read-only view, so callers cannot change the list that marshalling uses.
    return Collections.unmodifiableList(sigPolicyQualifiers);
  }

  public String getLocalName() {
    return "SigPolicyQualifiers";
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    // Qualifiers follow the base children, keeping their list order.
    result.addAll(sigPolicyQualifiers);
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);

    if (childStructure instanceof SigPolicyQualifierImpl) {
      sigPolicyQualifiers.add(childStructure);
    }
  }
}
