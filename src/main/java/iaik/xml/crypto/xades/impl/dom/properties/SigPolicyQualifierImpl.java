package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SigPolicyQualifier;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A representation of a XAdES <code>SigPolicyQualifier</code> element (e.g. SPURI or SPUserNotice).
 */
public class SigPolicyQualifierImpl extends AnyType implements SigPolicyQualifier {

  /**
   * Unmarshals a <code>SigPolicyQualifier</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>SigPolicyQualifier</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public SigPolicyQualifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    // Unlike the list containers, this constructor does no null check on context before
    // unmarshalling the AnyType content.
    unmarshal(context);
  }

  /**
   * Creates a <code>SigPolicyQualifier</code> with the given content.
   * 
   * @param content
   *          the list of XMLStructures contained
   */
  public SigPolicyQualifierImpl(List content) {
    // The qualifier's content is held as generic AnyType structures, not as typed SPURI or
    // SPUserNotice fields.
    super(content);
  }

  public String getLocalName() {
    return "SigPolicyQualifier";
  }
}
