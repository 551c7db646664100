// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.alg.transform.C14NTransformService: canonicalization TransformService handing on to the JDK's "XMLDSig" one.
package iaik.xml.crypto.alg.transform;

import iaik.xml.crypto.dom.DOMNodeSetData;

import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

/** Canonicalization (C14N 1.0/1.1, exclusive, with or without comments) by the JDK's TransformService. */
public class C14NTransformService extends TransformServiceImpl implements CanonicalizationMethod {

  private final TransformService jdk_;

  public C14NTransformService(TransformService jdk) {
    jdk_ = jdk;
  }

  protected void setParameterSpec(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
    jdk_.init((TransformParameterSpec) spec);
  }

  protected void setParameterSpec(List spec) {
  }

  public List getAlgorithmParameters() {
    return new ArrayList();
  }

  public void init(XMLStructure parent, XMLCryptoContext context) throws InvalidAlgorithmParameterException {
    jdk_.init(parent, context);
  }

  public void marshalParams(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
    jdk_.marshalParams(parent, context);
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return jdk_.getParameterSpec();
  }

  /** Canonicalizes; node sets are handed on as DOMNodeSetData (the JDK's skips node filters of its own). */
  public Data transform(Data data, XMLCryptoContext context) throws TransformException {
    if (data instanceof NodeSetData && !(data instanceof DOMNodeSetData)) {
      data = new DOMNodeSetData(((NodeSetData) data).iterator());
    }
    return jdk_.transform(data, context);
  }

  public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
    return jdk_.transform(data, context, os);
  }
}
