// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.XMLSignatureImpl: ds:Signature, signed and validated with the JDK's TransformServices, MessageDigest and Signature.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;

import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** DOM implementation of ds:Signature; sign() runs the template generateCore(). */
public class XMLSignatureImpl extends DOMStructure implements XMLSignature {

  protected SignedInfoImpl signedInfo_;

  protected List objects_ = new ArrayList();

  protected String id_;

  private KeyInfo keyInfo_;

  private SignatureValueImpl signatureValue_;

  private KeySelectorResult keySelectorResult_;

  public XMLSignatureImpl(Node node) {
    super(node);
  }

  public XMLSignatureImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public XMLSignatureImpl(SignedInfoImpl signedInfo, KeyInfo keyInfo, List objects, String id,
    String signatureValueId) {
    signedInfo_ = signedInfo;
    keyInfo_ = keyInfo;
    if (objects != null) {
      objects_.addAll(objects);
    }
    id_ = id;
    signatureValue_ = new SignatureValueImpl(signatureValueId);
  }

  /** Creates the class registered for ds:Signature (XAdESSignatureImpl once the XAdES classes are loaded). */
  static XMLSignature newInstance(SignedInfo signedInfo, KeyInfo keyInfo, List objects, String id,
    String signatureValueId) {
    try {
      return (XMLSignature) getImplClass(XMLNS, "Signature").getConstructor(SignedInfoImpl.class,
        KeyInfo.class, List.class, String.class, String.class).newInstance(signedInfo, keyInfo, objects, id,
          signatureValueId);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
        : new IllegalStateException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Returns an unattached Id attribute of the given value, or null if the value is null. */
  static Attr idAttribute(Element element, String id) {
    if (id == null) {
      return null;
    }
    Attr attr = element.getOwnerDocument().createAttributeNS(null, "Id");
    attr.setValue(id);
    return attr;
  }

  public SignedInfo getSignedInfo() {
    return signedInfo_;
  }

  public SignatureValue getSignatureValue() {
    return signatureValue_;
  }

  public KeyInfo getKeyInfo() {
    return keyInfo_;
  }

  public List getObjects() {
    return Collections.unmodifiableList(objects_);
  }

  public String getId() {
    return id_;
  }

  public KeySelectorResult getKeySelectorResult() {
    return keySelectorResult_;
  }

  public String getLocalName() {
    return "Signature";
  }

  /** Marshals the signature (if not yet) into the context's parent and runs generateCore. */
  public void sign(XMLSignContext signContext) throws MarshalException, XMLSignatureException {
    DOMSignContext context = (DOMSignContext) signContext;
    if (state_ < 1) {
      marshal(context, context.getParent(), context.getNextSibling());
    }
    // time stamps made while signing add the namespace declarations they need to this list
    List nsDeclarations = DOMUtils.distributeNSDeclarations((Element) getNode());
    context.put(context, nsDeclarations);
    generateCore(context);
    DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), nsDeclarations);
    state_ = 4;
  }

  /** Digests the references, then computes the signature value. */
  protected void generateCore(DOMCryptoContext context) throws XMLSignatureException, MarshalException {
    for (Iterator i = signedInfo_.getReferences().iterator(); i.hasNext();) {
      ((ReferenceImpl) i.next()).generateReference(context);
    }
    selectKeyAndGenerateSignature(context);
  }

  /** Canonicalizes SignedInfo and signs it with the key of the context's KeySelector. */
  protected void selectKeyAndGenerateSignature(DOMCryptoContext context) throws XMLSignatureException,
    MarshalException {
    byte[] data = signedInfo_.canonicalize(context);
    try {
      signatureValue_.setValue(((SignatureMethodImpl) signedInfo_.getSignatureMethod()).sign(
        selectKey(context, KeySelector.Purpose.SIGN), data));
    } catch (GeneralSecurityException e) {
      throw new XMLSignatureException(e);
    }
  }

  private java.security.Key selectKey(XMLCryptoContext context, KeySelector.Purpose purpose)
    throws XMLSignatureException {
    try {
      keySelectorResult_ = context.getKeySelector().select(keyInfo_, purpose, signedInfo_.getSignatureMethod(),
        context);
    } catch (KeySelectorException e) {
      throw new XMLSignatureException(e);
    }
    return keySelectorResult_.getKey();
  }

  boolean validateSignatureValue(XMLValidateContext context) throws XMLSignatureException {
    byte[] data = signedInfo_.canonicalize(context);
    try {
      return ((SignatureMethodImpl) signedInfo_.getSignatureMethod()).verify(
        selectKey(context, KeySelector.Purpose.VERIFY), data, signatureValue_.getValue());
    } catch (GeneralSecurityException e) {
      throw new XMLSignatureException(e);
    }
  }

  /** Validates the signature value and the digest of every reference. */
  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    // Each call validates again here, unlike the JSR 105 XMLSignature, which caches the result of
    // the first validation.
    boolean valid = signatureValue_.validate(context);
    for (Iterator i = signedInfo_.getReferences().iterator(); i.hasNext();) {
      valid &= ((ReferenceImpl) i.next()).validate(context);
    }
    state_ = 4;
    return valid;
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    result.add(signedInfo_);
    result.add(signatureValue_);
    if (keyInfo_ != null) {
      result.add(keyInfo_);
    }
    result.addAll(objects_);
    return result;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof SignedInfoImpl) {
      signedInfo_ = (SignedInfoImpl) child;
    } else if (child instanceof SignatureValueImpl) {
      signatureValue_ = (SignatureValueImpl) child;
    } else if (child instanceof KeyInfo) {
      keyInfo_ = (KeyInfo) child;
    } else if (child instanceof XMLObjectImpl) {
      objects_.add(child);
    }
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    super.marshalIDAttribute(context, element);
    return idAttribute(element, id_);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
  }
}
