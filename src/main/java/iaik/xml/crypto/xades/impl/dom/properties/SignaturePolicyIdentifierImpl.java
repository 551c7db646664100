package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The {@link SignaturePolicyIdentifier} property allows to explicitly state 
 * whether the signature policy is {@link SignaturePolicyId explicit}
 * or {@link SignaturePolicyImpliedImpl implied}.
 * <p>
 * If a signature policy identifier is specified, the policy is explicit. If
 * <code>null</code> is passed to the constructor, the policy is implied.
 * </p>
 * <p>The XAdES specification provides two ways to identify a signature policy:</p>
 * <ul>
 * <li>By the <code>Identifier</code> of the signature policy, enabling discovery of the
 * document containing the signature policy by means other than XAdES. This identification shall
 * include a hash value of the signature policy document.</li>
 * <li>By the <code>SPURI</code> qualifier in the SignaturePolicyIdentifier property, which 
 * directly identifies the signature policy document itself.</li>
 * </ul>
 */
public class SignaturePolicyIdentifierImpl extends XadesDOMStructure 
  implements SignaturePolicyIdentifier {
  
  /**
   * The <code>SignaturePolicyId</code> property that uniquely identifies the
   * signature policy.
   */
  private SignaturePolicyId signaturePolicyId = null;
  /**
   * The building constructor sets exactly one of signaturePolicyId and impliedPolicy. isImplied
   * depends only on signaturePolicyId.
   */
  private SignaturePolicyImpliedImpl impliedPolicy;
  
  /**
   * Used during the unmarshalling phase.
   */
  public SignaturePolicyIdentifierImpl(DOMCryptoContext context, Node sigPolIdNode) 
    throws MarshalException {
    // No completeness check follows unmarshal. If neither child is present, isImplied returns
    // true.
    super(sigPolIdNode);
    
    if (context == null)
      throw new NullPointerException("Argument 'context' must not be null");
    
    unmarshal(context);
  }

  /**
   * Best practice constructor to create Signature Policy Identifier in
   * best practice.
   * <p> 
   * Pass either an instance, or <code>null</code> to indicate an implied Signature Policy
   * (see in {@link SignaturePolicyIdentifierImpl}).
   * </p>
   * @param signaturePolicyId The explicit signature policy identifier, or <code>null</code>.
   */
  public SignaturePolicyIdentifierImpl(SignaturePolicyId signaturePolicyId) {
    // null selects the implied form. A SignaturePolicyImpliedImpl is created so that
    // getChildStructures has a child to write.
    if (signaturePolicyId != null)
      this.signaturePolicyId = signaturePolicyId;
    else
     this.impliedPolicy = new SignaturePolicyImpliedImpl(); 
  }

  /* (non-Javadoc)
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "SignaturePolicyIdentifier";
  }

  /**
   * @return boolean whether the signature policy is implied or not.
   */
  public boolean isImplied() {
    return signaturePolicyId == null;
  }

  /**
   * Returns the {@link SignaturePolicyId} property that uniquely identifies
   * the signature policy if a signature policy is available.
   * @return the signature policy id, or <code>null</code> if implied
   */
  public SignaturePolicyId getSignaturePolicyId() {
    return signaturePolicyId;
  }
  
  public String toString() {
    // The explicit case delegates to the SignaturePolicyId's own toString.
    if (isImplied()) return "SignaturePolicyIdentifier : SignaturePolicyImplied"; 
    else return "SignaturePolicyIdentifier : " + signaturePolicyId.toString(); 
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {
    List childStructures = super.getChildStructures();
    // Only one child is written, and an explicit id wins over the implied marker.
    if (signaturePolicyId != null)
      childStructures.add(signaturePolicyId);
    else
      childStructures.add(impliedPolicy);
    return childStructures;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure)
      throws MarshalException {
    super.putChildStructure(childStructure);
    // These are two independent checks, not else-if. A child matching neither is recorded only by
    // the superclass.
    if (childStructure instanceof SignaturePolicyId)
      signaturePolicyId = (SignaturePolicyId) childStructure;
    if (childStructure instanceof SignaturePolicyImpliedImpl)
      impliedPolicy = (SignaturePolicyImpliedImpl) childStructure;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalStructures(org.w3c.dom.NodeList, 
   * javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalStructures(NodeList children,
      DOMCryptoContext context) throws MarshalException {

    // Only element children are considered. A null from getInstance, meaning an unrecognised
    // element, is skipped silently.
    if (children == null) return;
    for (int i = 0; i < children.getLength(); i++) {
      Node currentNode = children.item(i);
      if (currentNode.getNodeType() != Node.ELEMENT_NODE)
        continue;
      DOMStructure childStructure = getInstance(currentNode, context);
      if (childStructure != null)
        putChildStructure(childStructure);
    } // for

  }

  /**
   * See {@see iaik.xml.crypto.xades.SignaturePolicyIdentifier}.
   */
  public XAdESSignature getPolicedSignature() 
    throws XMLSignatureException {
      // The cast requires the enclosing signature to be a XAdESSignature, otherwise it throws
      // ClassCastException.
      return (XAdESSignature) getParentSignatureOf(this);
    }  
}
