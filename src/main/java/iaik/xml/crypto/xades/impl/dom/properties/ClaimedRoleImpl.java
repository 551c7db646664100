package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.ClaimedRole;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A representation of a XAdES <code>ClaimedRole</code> element (a role claimed by the signer).
 */
public class ClaimedRoleImpl extends AnyType implements ClaimedRole {

  /**
   * Unmarshals a <code>ClaimedRole</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>ClaimedRole</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public ClaimedRoleImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // AnyType's constructor takes only the node, so the context-dependent unmarshalling must be
    // started here.
    super(node);
    // This runs after super(node), because unmarshalling reads the node stored there.
    unmarshal(context);
  }

  /**
   * Creates a <code>ClaimedRole</code> with the given content.
   * 
   * @param content
   *          the list of XMLStructures contained
   */
  public ClaimedRoleImpl(List content) {
    // The content is arbitrary XML, held as XMLStructures.
    super(content);
  }

  public String getLocalName() {
    return "ClaimedRole";
  }
}
