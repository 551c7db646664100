// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.CanonicalizationMethodImpl: ds:CanonicalizationMethod handing on to a C14N TransformService.
package iaik.xml.crypto.dsig;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;

import org.w3c.dom.Node;

/** DOM implementation of ds:CanonicalizationMethod. */
public class CanonicalizationMethodImpl extends TransformImpl implements CanonicalizationMethod {

  public CanonicalizationMethodImpl(TransformService transformService) {
    super(transformService);
  }

  public CanonicalizationMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(context, node);
  }

  /** "Transform" when used in a ds:Transforms list, else "CanonicalizationMethod". */
  public String getLocalName() {
    return getParentStructure() instanceof TransformsImpl ? "Transform" : "CanonicalizationMethod";
  }
}
