package iaik.xml.crypto.xades.impl.alg.transform;

import iaik.xml.crypto.alg.transform.TransformServiceImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.TransformException;

/**
 * XAdES 1.3.2 specific transformation.
 */
public class SPDocDigestAsInSpecificationTransformService extends TransformServiceImpl {

  /**
   * The URI of the transformation.
   */
  public static final String TRANSFORM_URI = "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/" +
      "SPDocDigestAsInSpecification";

  /**
   * {@inheritDoc}
   */
  @Override
  protected void setParameterSpec(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
    // This transform takes no parameters. Only a null spec is accepted, and any non-null spec is
    // rejected whatever its type.
    if (spec != null) {
      throw new InvalidAlgorithmParameterException("TransformParameterSpec '" + spec.getClass().getName() +
          "' not supported by " + getClass().getName() + ".");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void setParameterSpec(List spec) throws InvalidAlgorithmParameterException {
    // A null or empty list both mean "no parameters". A list with any element is rejected.
    if (spec != null && spec.size() != 0) {
      throw new InvalidAlgorithmParameterException("TransformParameterSpec '" + spec.getClass().getName() +
          "' not supported by " + getClass().getName() + ".");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List getAlgorithmParameters() {
    // A new empty list is returned on each call, so a caller that modifies it does not change this
    // instance.
    return new ArrayList();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AlgorithmParameterSpec getParameterSpec() {
    return null;
  }

  /**
   * Perform the transformation.
   *
   * @param dataToTransform The data that should be transformed.
   * @param context The context information.
   * @return A new data instance containing the transformed data.
   * @throws TransformException If the transformation fails.
   */
  @Override
  public Data transform(Data dataToTransform, XMLCryptoContext context) throws TransformException {
    // This always throws, so any reference that lists this transform URI fails as soon as its
    // transforms are applied.
    throw new TransformException("The transformation performed with the \"" + TRANSFORM_URI +
        "\" transform is out of scope of XMLDSIG.");
  }

}
