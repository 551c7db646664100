// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.SignatureValueImpl: ds:SignatureValue.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.Base64;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** DOM implementation of ds:SignatureValue; validated by its parent XMLSignatureImpl. */
public class SignatureValueImpl extends DOMStructure implements XMLSignature.SignatureValue {

  private String id_;

  private byte[] value_;

  public SignatureValueImpl(String id) {
    id_ = id;
  }

  public SignatureValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public String getId() {
    return id_;
  }

  public byte[] getValue() {
    // This stub returns the stored array itself, unlike the JSR 105 SignatureValue, which hands
    // out a new clone on each call.
    return value_;
  }

  void setValue(byte[] value) {
    value_ = value;
    getNode().setTextContent(Base64.getEncoder().encodeToString(value));
  }

  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    // This stub checks the value again on every call, unlike the JSR 105 SignatureValue, which
    // caches the validation status after the first call.
    return ((XMLSignatureImpl) getParentStructure()).validateSignatureValue(context);
  }

  public String getLocalName() {
    return "SignatureValue";
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    super.marshalIDAttribute(context, element);
    return XMLSignatureImpl.idAttribute(element, id_);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
    super.unmarshalElement(context, element);
    value_ = getBytesFromElement(element);
  }
}
