// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.alg.transform.TransformServiceImpl: base of the core's TransformServices, funnelling parameters into setParameterSpec hooks.
package iaik.xml.crypto.alg.transform;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Node;

/**
 * Abstract base of the core's TransformServices: parameters given as spec or as the parameter
 * elements of a ds:Transform go to the setParameterSpec hooks; getAlgorithmParameters gives the
 * parameter elements to marshal.
 */
public abstract class TransformServiceImpl extends TransformService {

  public TransformServiceImpl() {
  }

  protected abstract void setParameterSpec(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException;

  /** Takes the parameter elements (DOM nodes) of a ds:Transform. */
  protected abstract void setParameterSpec(List spec) throws InvalidAlgorithmParameterException;

  /** Returns the parameter elements (DOM nodes) to marshal into a ds:Transform. */
  public abstract List getAlgorithmParameters();

  public void init(TransformParameterSpec params) throws InvalidAlgorithmParameterException {
    setParameterSpec(params);
  }

  public void init(XMLStructure parent, XMLCryptoContext context) throws InvalidAlgorithmParameterException {
    List params = new ArrayList();
    for (Node n = ((DOMStructure) parent).getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        params.add(n);
      }
    }
    setParameterSpec(params);
  }

  public void marshalParams(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
    Node p = ((DOMStructure) parent).getNode();
    for (Iterator i = getAlgorithmParameters().iterator(); i.hasNext();) {
      p.appendChild(p.getOwnerDocument().importNode((Node) i.next(), true));
    }
  }

  public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
    try {
      os.write(((OctetStreamData) transform(data, context)).getOctetStream().readAllBytes());
    } catch (IOException e) {
      throw new TransformException(e);
    }
    return null;
  }

  /**
   * A null feature gives false here, unlike the javax.xml.crypto contract for
   * XMLStructure.isFeatureSupported, which throws NullPointerException.
   */
  public boolean isFeatureSupported(String feature) {
    return false;
  }
}
