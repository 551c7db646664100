// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.SignatureMethodImpl: ds:SignatureMethod signing and verifying with the JDK's Signature.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignatureMethod;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** DOM implementation of ds:SignatureMethod (RSA, ECDSA, DSA with SHA-x). */
public class SignatureMethodImpl extends DOMStructure implements SignatureMethod {

  private String algorithm_;

  public SignatureMethodImpl(String algorithm) {
    algorithm_ = algorithm;
  }

  public SignatureMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public String getAlgorithm() {
    return algorithm_;
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return null;
  }

  public String getLocalName() {
    return "SignatureMethod";
  }

  /** e.g. ...#rsa-sha256 is SHA256withRSA, ...#ecdsa-sha256 is SHA256withECDSAinP1363Format (r||s). */
  private Signature newSignature() throws GeneralSecurityException {
    String[] n = algorithm_.substring(algorithm_.lastIndexOf('#') + 1).toUpperCase().split("-");
    return Signature.getInstance(n[1] + "with" + n[0] + ("RSA".equals(n[0]) ? "" : "inP1363Format"));
  }

  byte[] sign(Key key, byte[] data) throws GeneralSecurityException {
    Signature s = newSignature();
    // This stub only casts to PrivateKey, so an HMAC signature method, which XML-DSig signs with a
    // secret key, fails here with a ClassCastException or an unknown-algorithm error.
    s.initSign((PrivateKey) key);
    s.update(data);
    return s.sign();
  }

  boolean verify(Key key, byte[] data, byte[] signature) throws GeneralSecurityException {
    Signature s = newSignature();
    s.initVerify((PublicKey) key);
    s.update(data);
    return s.verify(signature);
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);
    element.setAttributeNS(null, "Algorithm", algorithm_);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    algorithm_ = ((Element) getNode()).getAttributeNS(null, "Algorithm");
  }
}
