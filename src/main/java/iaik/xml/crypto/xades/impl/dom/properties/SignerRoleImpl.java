package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * This class is an implementation of the SignerRole XAdES element. The SignerRole
 * element may contain claimed roles and certified roles.
 */
public class SignerRoleImpl extends XadesDOMStructure implements SignerRole {

  /**
   * The ClaimedRoles object which holds role values that have been asserted by a signer about
   * itself.
   */
  protected ClaimedRolesImpl claimedRoles_;

  /**
   * The CertifiedRoles (list) object which holds attribute certificates.
   */
  protected CertifiedRolesImpl certifiedRoles_;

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
  public SignerRoleImpl(DOMCryptoContext context, Node element) throws MarshalException {
    // Checked only after super(element), since the call to super must come first.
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
   */
  public SignerRoleImpl(List claimedRolesList, List certifiedRolesList) {
    // A null or empty list counts as absent, so no ClaimedRoles element is built for it.
    if ((claimedRolesList != null) && (!claimedRolesList.isEmpty())) {
      claimedRoles_ = new ClaimedRolesImpl(claimedRolesList);
    }
    // A null or empty list counts as absent, so no CertifiedRoles element is built for it.
    if ((certifiedRolesList != null) && (!certifiedRolesList.isEmpty())) {
      certifiedRoles_ = new CertifiedRolesImpl(certifiedRolesList);
    }
    // At least one kind of role must be given. For example, (null, an empty list) throws. This
    // check runs only in this constructor, not when unmarshalling.
    if (claimedRoles_ == null && certifiedRoles_ == null) {
      throw new IllegalArgumentException("Neither claimed nor certified rules provided.");
    }
  }

  /**
   * Get a list of objects representing role values that have been asserted by a signer about
   * itself.
   * 
   * @return the list of claimed roles, or null if there are none.
   */
  public List getClaimedRoles() {
    // Absent roles give null, not an empty list.
    return (claimedRoles_ != null ? claimedRoles_.getClaimedRoles() : null);
  }

  /**
   * Gets a list of certified roles (X509 attribute certificates).
   * 
   * @return the list of certified roles, or null if there are none.
   */
  public List getCertifiedRoles() {
    return (certifiedRoles_ != null ? certifiedRoles_.getCertifiedRoles() : null);
  }

  /**
   * Returns the local name of the XML element this object represents.
   * 
   * @return the local name of the XML element this object represents.
   */
  public String getLocalName() {
    return "SignerRole";
  }

  protected List getChildStructures() {
    // Claimed roles are listed before certified roles, and absent parts are skipped.
    List list = super.getChildStructures();
    if (claimedRoles_ != null) {
      list.add(claimedRoles_);
    }
    if (certifiedRoles_ != null) {
      list.add(certifiedRoles_);
    }
    return list;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    // A second child of the same type replaces the first.
    if (childStructure instanceof ClaimedRolesImpl) {
      claimedRoles_ = (ClaimedRolesImpl) childStructure;
    } else if (childStructure instanceof CertifiedRolesImpl) {
      certifiedRoles_ = (CertifiedRolesImpl) childStructure;
    }
  }
}
