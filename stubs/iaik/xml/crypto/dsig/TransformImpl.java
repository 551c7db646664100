// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.TransformImpl: ds:Transform handing on to a TransformService (the JDK's, through XSecProvider).
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dom.DOMStructure;

import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** DOM implementation of ds:Transform delegating to a TransformService. */
public class TransformImpl extends DOMStructure implements Transform {

  private static final Provider XSEC = new XSecProvider();

  private TransformService ts_;

  public TransformImpl(TransformService transformService) {
    ts_ = transformService;
  }

  public TransformImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  /** Returns the TransformService of the algorithm: a delegation provider's, else XSecProvider's. */
  static TransformService getService(String algorithm) throws NoSuchAlgorithmException {
    Provider p = XSecProvider.getDelegationProvider("TransformService." + algorithm, null);
    return TransformService.getInstance(algorithm, "DOM", p != null ? p : XSEC);
  }

  public String getLocalName() {
    return "Transform";
  }

  public String getAlgorithm() {
    return ts_.getAlgorithm();
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return ts_.getParameterSpec();
  }

  public TransformService getTransformService() {
    return ts_;
  }

  public Data transform(Data data, XMLCryptoContext context) throws TransformException {
    return ts_.transform(data, context);
  }

  public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
    return ts_.transform(data, context, os);
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Node node = super.marshal(context, parent, nextSibling);
    ts_.marshalParams(new javax.xml.crypto.dom.DOMStructure(node), context);
    return node;
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);
    element.setAttributeNS(null, "Algorithm", getAlgorithm());
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    try {
      ts_ = getService(((Element) getNode()).getAttributeNS(null, "Algorithm"));
      ts_.init(new javax.xml.crypto.dom.DOMStructure(getNode()), context);
    } catch (GeneralSecurityException e) {
      throw new MarshalException(e);
    }
  }
}
