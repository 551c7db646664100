/*
 * Holds one certified role that is either an X.509 attribute certificate or another kind of
 * attribute certificate. Each of the two public constructors sets one of them, and parsing sets
 * them through putChildStructure. getChildStructures writes only one child, preferring the X.509
 * one when both are set. toString reports which kind is present.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.CertifiedRoleV2;
import iaik.xml.crypto.xades.OtherAttributeCertificate;
import iaik.xml.crypto.xades.X509AttributeCertificate;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * XAdES implementation of xades:CertifiedRoleV2 interface.
 */
public class CertifiedRoleV2Impl extends XadesDOMStructure implements CertifiedRoleV2 {

  /**
   * Null unless set by a constructor or by parsing.
   */
  private X509AttributeCertificate x509AttributeCertificate = null;

  private OtherAttributeCertificate otherAttributeCertificate;

  /**
   * No completeness check follows parsing, so a parsed role may hold neither certificate.
   */
  public CertifiedRoleV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) throw new NullPointerException("Argument 'context' must not be null");

    unmarshal(context);

  }

  public CertifiedRoleV2Impl(X509AttributeCertificate x509AttributeCertificate) {

    if (x509AttributeCertificate == null) {
      throw new NullPointerException("Argument \"x509AttributeCertificate \" must not be null.");
    }
    this.x509AttributeCertificate = x509AttributeCertificate;
  }

  public CertifiedRoleV2Impl(OtherAttributeCertificate otherAttributeCertificate) {

    if (otherAttributeCertificate == null) {
      throw new NullPointerException("Argument \"otherAttributeCertificate \" must not be null.");
    }
    this.otherAttributeCertificate = otherAttributeCertificate;
  }


  public String getLocalName() {
    return "CertifiedRole";
  }

  /**
   * Tests the X.509 case first, in the same order as getChildStructures.
   */
  public String toString() {
    if (x509AttributeCertificate != null)
      return "CertifiedRole : X509AttributeCertificate";
    else if (otherAttributeCertificate != null)
      return "CertifiedRole : OtherAttributeCertificate";
    else
      return "No correct CertifiedRole";
  }


  protected List getChildStructures() {
    List result = super.getChildStructures();
    // If both fields are set, only the X.509 certificate is written.
    if (x509AttributeCertificate != null) {
      result.add(x509AttributeCertificate);
    } else if (otherAttributeCertificate != null) {
      result.add(otherAttributeCertificate);
    }


    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    // Two independent checks rather than else-if, so a child implementing both interfaces would
    // set both fields.
    if (childStructure instanceof X509AttributeCertificate) {
      x509AttributeCertificate = (X509AttributeCertificate) childStructure;
    }
    if (childStructure instanceof OtherAttributeCertificate) {
      otherAttributeCertificate = (OtherAttributeCertificate) childStructure;
    }
  }

  /**
   * Null when the role holds the other kind of certificate or nothing.
   */
  public X509AttributeCertificate getX509AttributeCertificate() {
    return x509AttributeCertificate;
  }

  public OtherAttributeCertificate getOtherAttributeCertificate() {
    return otherAttributeCertificate;
  }
}
