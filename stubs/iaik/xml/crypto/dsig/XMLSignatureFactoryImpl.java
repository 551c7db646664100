// Stand-in for the IAIK XML-DSig core XMLSignatureFactory (mechanism DOM): makes the iaik.xml.crypto.dsig structures.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Node;

/** XMLSignatureFactory of the DOM mechanism; signatures are of the class registered for ds:Signature. */
public class XMLSignatureFactoryImpl extends XMLSignatureFactory {

  static {
    try {
      // registers XAdESSignatureImpl for ds:Signature when the XAdES classes are present
      Class.forName("iaik.xml.crypto.xades.dom.XadesDOMStructure");
    } catch (ClassNotFoundException e) {
      // plain XML-DSig: XMLSignatureImpl
    }
  }

  public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki) {
    return newXMLSignature(si, ki, null, null, null);
  }

  public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki, List objects, String id, String signatureValueId) {
    // This stub does not reject a null SignedInfo, unlike the XMLSignatureFactory contract, which
    // throws NullPointerException.
    return XMLSignatureImpl.newInstance(si, ki, objects, id, signatureValueId);
  }

  public Reference newReference(String uri, DigestMethod dm) {
    return newReference(uri, dm, null, null, null);
  }

  public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id) {
    return new ReferenceImpl(uri, (DigestMethodImpl) dm, transforms, type, id);
  }

  public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id,
    byte[] digestValue) {
    // This stub always throws, whereas the JSR 105 factory builds a Reference that carries this
    // precomputed digest value.
    throw new UnsupportedOperationException();
  }

  public Reference newReference(String uri, DigestMethod dm, List appliedTransforms, Data result,
    List transforms, String type, String id) {
    // This stub always throws, whereas the JSR 105 factory builds a Reference that holds the given
    // applied transforms and their result data.
    throw new UnsupportedOperationException();
  }

  public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references) {
    return newSignedInfo(cm, sm, references, null);
  }

  public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references, String id) {
    // An empty reference list is accepted here, unlike the JSR 105 factory, which throws
    // IllegalArgumentException.
    return new SignedInfoImpl((CanonicalizationMethodImpl) cm, (SignatureMethodImpl) sm, references, id);
  }

  public XMLObject newXMLObject(List content, String id, String mimeType, String encoding) {
    return new XMLObjectImpl(content, id, mimeType, encoding);
  }

  public Manifest newManifest(List references) {
    return newManifest(references, null);
  }

  public Manifest newManifest(List references, String id) {
    return new ManifestImpl(references, id);
  }

  public SignatureProperty newSignatureProperty(List content, String target, String id) {
    throw new UnsupportedOperationException();
  }

  public SignatureProperties newSignatureProperties(List properties, String id) {
    throw new UnsupportedOperationException();
  }

  public DigestMethod newDigestMethod(String algorithm, DigestMethodParameterSpec params) {
    // The params are ignored in this stub, where the JSR 105 factory checks them and may throw
    // InvalidAlgorithmParameterException.
    return new DigestMethodImpl(algorithm);
  }

  public SignatureMethod newSignatureMethod(String algorithm, SignatureMethodParameterSpec params) {
    // The params are ignored here as well, with no parameter check.
    return new SignatureMethodImpl(algorithm);
  }

  public Transform newTransform(String algorithm, TransformParameterSpec params)
    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    TransformService ts = TransformImpl.getService(algorithm);
    ts.init(params);
    return new TransformImpl(ts);
  }

  public Transform newTransform(String algorithm, XMLStructure params)
    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    TransformService ts = TransformImpl.getService(algorithm);
    ts.init(params, null);
    return new TransformImpl(ts);
  }

  public CanonicalizationMethod newCanonicalizationMethod(String algorithm, C14NMethodParameterSpec params)
    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    TransformService ts = TransformImpl.getService(algorithm);
    ts.init(params);
    return new CanonicalizationMethodImpl(ts);
  }

  public CanonicalizationMethod newCanonicalizationMethod(String algorithm, XMLStructure params)
    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    TransformService ts = TransformImpl.getService(algorithm);
    ts.init(params, null);
    return new CanonicalizationMethodImpl(ts);
  }

  public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
    DOMValidateContext c = (DOMValidateContext) context;
    return (XMLSignature) DOMStructure.getInstance(c.getNode(), c);
  }

  public XMLSignature unmarshalXMLSignature(XMLStructure xmlStructure) throws MarshalException {
    Node node = ((javax.xml.crypto.dom.DOMStructure) xmlStructure).getNode();
    return (XMLSignature) DOMStructure.getInstance(node, new DOMCryptoContext() { });
  }

  public boolean isFeatureSupported(String feature) {
    // This stub always answers false and does not throw on a null feature, unlike the JSR 105
    // factory, which throws NullPointerException.
    return false;
  }

  public URIDereferencer getURIDereferencer() {
    return new URIDereferencerImpl();
  }
}
