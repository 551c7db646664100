package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.DigestValueImpl;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * An implementation of the XAdES <code>DigestAlgAndValueType</code>: a
 * <code>ds:DigestMethod</code> and the <code>ds:DigestValue</code> computed with it.
 * The digest value may be calculated and appended after marshalling.
 */
public class DigestAlgAndValueImpl extends XadesDOMStructure implements DigestAlgAndValue {

  /**
   * The digest method.
   */
  protected DigestMethodImpl digestMethod_;

  /**
   * The digest value, or null if not yet calculated.
   */
  protected DigestValueImpl digestValue_;

  /**
   * Unmarshals a <code>DigestAlgAndValueType</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the element to unmarshal
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public DigestAlgAndValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    // The null check runs before unmarshal(context), so a missing context fails here rather than
    // partway through parsing.
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
    // A node without both children is rejected. An unmarshalled instance therefore always has a
    // method and a value.
    if (digestMethod_ == null || digestValue_ == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  /**
   * Creates a <code>DigestAlgAndValueType</code> whose digest value is calculated later.
   * 
   * @param digestMethod
   *          the digest method
   */
  public DigestAlgAndValueImpl(DigestMethodImpl digestMethod) {
    if (digestMethod == null) {
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    }
    // The digest value is left null here, so calculateAndAppendDigestValue can add it later.
    digestMethod_ = digestMethod;
  }

  /**
   * Creates a <code>DigestAlgAndValueType</code> with the given digest value.
   * 
   * @param digestMethod
   *          the digest method
   * @param digestValue
   *          the digest value
   */
  public DigestAlgAndValueImpl(DigestMethodImpl digestMethod, byte[] digestValue) {
    // This reuses the digestMethod null check of the one-argument constructor.
    this(digestMethod);
    if (digestValue == null) {
      throw new NullPointerException("Argument 'digestValue' must not be null.");
    }
    // An instance built with a value can never have calculateAndAppendDigestValue succeed on it.
    digestValue_ = new DigestValueImpl(digestValue);
  }

  /**
   * Returns the digest method.
   * 
   * @return the digest method
   */
  public DigestMethod getDigestMethod() {
    return digestMethod_;
  }

  /**
   * Returns the digest value.
   * 
   * @return the digest value, or null if not yet calculated
   */
  public byte[] getDigestValue() {
    return (digestValue_ != null) ? digestValue_.getDigestValue() : null;
  }

  /**
   * Calculates the digest of the given input with the digest method of this structure.
   * 
   * @param digestInput
   *          the input to digest
   * @param context
   *          the context
   * @return the calculated digest
   * @throws IOException
   *           if reading the input fails
   */
  public byte[] calculateDigestValue(InputStream digestInput, XMLCryptoContext context)
      throws IOException {
    // The context is not used. The result depends only on the digest method and the input.
    return digestMethod_.calculateDigestValue(digestInput);
  }

  /**
   * Calculates the digest of the given input and appends it as <code>ds:DigestValue</code>;
   * if this structure is already marshalled, the new element is marshalled too.
   * 
   * @param context
   *          the context used for marshalling
   * @param digestInput
   *          the input to digest
   * @throws XMLSignatureException
   *           if a digest value is already present or marshalling fails
   * @throws IOException
   *           if reading the input fails
   */
  public void calculateAndAppendDigestValue(DOMCryptoContext context, InputStream digestInput)
      throws XMLSignatureException, IOException {
    // A value may be appended only once. Instances that were unmarshalled, or built with a value,
    // always fail here.
    if (digestValue_ != null) {
      throw new XMLSignatureException("DigestValue is already present");
    }
    DigestValueImpl digestValue = new DigestValueImpl(calculateDigestValue(digestInput, context));
    try {
      // The putChildStructure override also assigns digestValue_, so getChildStructures will
      // include the value from now on.
      putChildStructure(digestValue);
      // If the structure is already marshalled, the new element is appended to the existing node.
      // Otherwise it is written by the next marshal.
      if (state_ >= 1) {
        digestValue.marshal(context, getNode(), null);
      }
    } catch (MarshalException e) {
      throw new XMLSignatureException("Failed to append DigestValue. " + e.getMessage(), e);
    }
  }

  public String getLocalName() {
    return "DigestAlgAndValue";
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    // The method is listed before the value, which fixes their element order on marshalling.
    result.add(digestMethod_);
    if (digestValue_ != null) {
      result.add(digestValue_);
    }
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    // The child is registered generically first. The typed fields are then kept in step, and other
    // child types change neither of them.
    super.putChildStructure(childStructure);
    if (childStructure instanceof DigestMethodImpl) {
      digestMethod_ = (DigestMethodImpl) childStructure;
    } else if (childStructure instanceof DigestValueImpl) {
      digestValue_ = (DigestValueImpl) childStructure;
    }
  }
}
