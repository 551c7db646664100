package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignerRoleV2;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * This class is an implementation of the SignerRoleV2 XAdES element. The SignerRoleV2
 * element may contain claimed roles, certified roles or signed assertions.
 * 
 */
public class SignerRoleV2Impl extends XadesDOMStructure implements SignerRoleV2 {

  /**
   * The ClaimedRoles object which holds role values that have been asserted by a signer about
   * itself.
   */
  protected ClaimedRolesImpl claimedRoles_;

  /**
   * The CertifiedRolesV2 (list) object which holds attribute certificates.
   */
  protected CertifiedRolesV2Impl certifiedRoles_;

  /**
   * The SignedAssertions (list) object which holds signed assertions.
   */
  protected SignedAssertionsImpl signedAssertions_;

  /**
   * Constructs a SignerRole from the given content.
   * 
   * @param context
   *          The context.
   * @param element
   *          The DOM element.
   * @throws MarshalException
   *           If the element could not be transformed into a SignerRole data structure.
   */
  public SignerRoleV2Impl(DOMCryptoContext context, Node element)
      throws MarshalException {
    // The node goes to the superclass before unmarshal runs. Unmarshal fills the three fields
    // through putChildStructure, so any field stays null when its child element is absent.
    super(element);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Constructs a SignerRole from the given lists of content.
   * 
   * @param claimedRolesList
   *          The list of objects representing role values that have been asserted by a signer
   *          about itself.
   * @param certifiedRolesList
   *          The list of objects representing X509-Attribute-Certificates.
   * @param signedAssertionsList
   *          The list of objects representing signed assertions.
   */
  public SignerRoleV2Impl(List claimedRolesList, List certifiedRolesList, List signedAssertionsList) {
    // A null list and an empty list are treated alike, and neither creates a child structure. At
    // least one of the three lists must have entries, otherwise IllegalArgumentException is
    // thrown.
    boolean claimedRoles = false;
    boolean certifiedRoles = false;
    boolean signedAssertions = false;
    if ((claimedRolesList != null) && (!claimedRolesList.isEmpty())) {
      claimedRoles_ = new ClaimedRolesImpl(claimedRolesList);
      claimedRoles = true;
    }
    if ((certifiedRolesList != null) && (!certifiedRolesList.isEmpty())) {
      certifiedRoles_ = new CertifiedRolesV2Impl(certifiedRolesList);
      certifiedRoles = true;
    }
    if ((signedAssertionsList != null) && (!signedAssertionsList.isEmpty())) {
      signedAssertions_ = new SignedAssertionsImpl(signedAssertionsList);
      signedAssertions = true;
    }
    if (!claimedRoles && !certifiedRoles && !signedAssertions) {
      throw new IllegalArgumentException(
          "Neither claimed nor certified rules nor signed assertions provided.");
    }
  }

  /**
   * Get a list of objects representing role values that have been asserted by a signer about
   * itself.
   * 
   * @return the list of objects representing role values that have been asserted by a signer
   *         about itself, or null if there are none.
   */
  public List getClaimedRoles() {
    // Returns null rather than an empty list when no ClaimedRoles child exists. The two getters
    // below behave the same way.
    return (claimedRoles_ != null ? claimedRoles_.getClaimedRoles() : null);
  }

  /**
   * Gets a list of X509 attribute certificates.
   * 
   * @return the list of objects representing X509 attribute certificates, or null if there are
   *         none.
   */
  public List getCertifiedRoles() {
    return (certifiedRoles_ != null ? certifiedRoles_.getCertifiedRoles() : null);
  }
  
  /**
   * Gets a list of signed assertions.
   * 
   * @return the list of objects representing signed assertions, or null if there are none.
   */
  public List getSignedAssertions() {
    return (signedAssertions_ != null ? signedAssertions_.getSignedAssertions() : null);
  }

  /**
   * Returns the local name of the XML element this object represents.
   * 
   * @return the local name of the XML element this object represents.
   */
  public String getLocalName() {
    return "SignerRoleV2";
  }

  /**
   * Get a list containing all child structures of this structure.
   * 
   * @return a list containing all child structures of this structure.
   */
  protected List getChildStructures() {
    // Children are appended after those of the superclass, in the order ClaimedRoles,
    // CertifiedRolesV2, SignedAssertions. Absent ones are skipped.
    List list = super.getChildStructures();
    if (claimedRoles_ != null) {
      list.add(claimedRoles_);
    }
    if (certifiedRoles_ != null) {
      list.add(certifiedRoles_);
    }
    if (signedAssertions_ != null) {
      list.add(signedAssertions_);
    }
    return list;
  }

  /**
   * Puts a child DOMStructure into this structure.
   * 
   * @param childStructure
   *          The DOMStructure to be put.
   * @throws MarshalException
   *           If the specified child is not valid for this element.
   */
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    // The superclass sees every child first. A second child of one of the three kinds replaces the
    // earlier one, so only the last is kept.
    super.putChildStructure(childStructure);
    if (childStructure instanceof ClaimedRolesImpl) {
      claimedRoles_ = (ClaimedRolesImpl) childStructure;
    } else if (childStructure instanceof CertifiedRolesV2Impl) {
      certifiedRoles_ = (CertifiedRolesV2Impl) childStructure;
    }
    if (childStructure instanceof SignedAssertionsImpl) {
      signedAssertions_ = (SignedAssertionsImpl) childStructure;
    }
  }
}
