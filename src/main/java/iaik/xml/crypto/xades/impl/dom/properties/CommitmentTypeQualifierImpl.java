package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CommitmentTypeQualifier;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A representation of a XAdES <code>CommitmentTypeQualifier</code> element (qualifier of a commitment type).
 */
public class CommitmentTypeQualifierImpl extends AnyType implements CommitmentTypeQualifier {

  /**
   * Unmarshals a <code>CommitmentTypeQualifier</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>CommitmentTypeQualifier</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public CommitmentTypeQualifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // AnyType's constructor takes no context, so unmarshalling has to be started here, after the
    // node is stored.
    super(node);
    unmarshal(context);
  }

  /**
   * Creates a <code>CommitmentTypeQualifier</code> with the given content.
   * 
   * @param content
   *          the list of XMLStructures contained
   */
  public CommitmentTypeQualifierImpl(List content) {
    // The qualifier content is arbitrary XML, held as a list of XMLStructures.
    super(content);
  }

  public String getLocalName() {
    return "CommitmentTypeQualifier";
  }
}
