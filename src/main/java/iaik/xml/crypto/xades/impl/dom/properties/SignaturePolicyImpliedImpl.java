package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A representation of the empty XAdES <code>SignaturePolicyImplied</code> element: the
 * signature policy is implied by the context of the signature.
 */
public class SignaturePolicyImpliedImpl extends XadesDOMStructure {

  /**
   * Unmarshals a <code>SignaturePolicyImplied</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>SignaturePolicyImplied</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public SignaturePolicyImpliedImpl(DOMCryptoContext context, Node node)
      throws MarshalException {
    // This class keeps no child structures, so unmarshalling records nothing beyond what the base
    // class keeps.
    super(node);
    unmarshal(context);
  }

  /**
   * Creates a <code>SignaturePolicyImplied</code> element.
   */
  public SignaturePolicyImpliedImpl() {
    // empty
  }

  public String getLocalName() {
    return "SignaturePolicyImplied";
  }
}
