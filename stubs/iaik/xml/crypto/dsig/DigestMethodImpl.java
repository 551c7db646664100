// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.DigestMethodImpl: ds:DigestMethod digesting with the JDK's MessageDigest.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** DOM implementation of ds:DigestMethod that can compute a digest over a stream. */
public class DigestMethodImpl extends DOMStructure implements DigestMethod {

  private String algorithm_;

  public DigestMethodImpl(String algorithm) {
    algorithm_ = algorithm;
  }

  public DigestMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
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
    return "DigestMethod";
  }

  /** Digests the stream with this method's algorithm (e.g. ...#sha256 is SHA-256). */
  public byte[] calculateDigestValue(InputStream input) throws IOException {
    String name = algorithm_.substring(algorithm_.lastIndexOf('#') + 1).toUpperCase();
    try {
      return MessageDigest.getInstance(name.startsWith("SHA3") ? name : name.replace("SHA", "SHA-"))
        .digest(input.readAllBytes());
    } catch (NoSuchAlgorithmException e) {
      throw new IOException("Unsupported digest algorithm " + algorithm_, e);
    }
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
