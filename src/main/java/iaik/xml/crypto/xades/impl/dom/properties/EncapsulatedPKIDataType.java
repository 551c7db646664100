package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.EncapsulatedPKIData;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.InputStream;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This abstract class should serve as super class of data type EncapsulatedPKIDataType specified
 * by XAdES.
 */
public abstract class EncapsulatedPKIDataType extends XadesDOMStructure
    implements EncapsulatedPKIData {

  /**
   * Value of attribute Id.
   */
  private String idValue;

  /**
   * Value of attribute Encoding.
   */
  protected String encoding_;

  /**
   * Creates an instance of EncapsulatedPKIDataType from the DOM interface.
   * 
   * @param data_
   *          A XML element<br>
   *          <code>&lt;complexType name="EncapsulatedPKIDataType"&gt;
   *      &lt;simpleContent&gt;
   *        &lt;extension base="base64Binary"&gt;
   *          &lt;attribute name="Id" type="ID" use="optional"/&gt;
   *          &lt;attribute name="Encoding" type="anyURI" use="optional"/&gt;
   *        &lt;/extension&gt;
   *      &lt;/simpleContent&gt;
   *    &lt;/complexType&gt;</code>
   */
  protected EncapsulatedPKIDataType(Node data_) {
    // Fields stay null here; the subclass constructor fills Id, Encoding and the PKI value by
    // unmarshalling the node.
    super(data_);
  }

  /**
   * Creates an instance of EncapsulatedPKIDataType from the API.
   * 
   * @param idValue
   *          Optional identifier of this element.
   * @param encoding_
   *          Optional identifier for the encoding mechanism used to produce the value of this object.
   */
  protected EncapsulatedPKIDataType(String idValue, String encoding_) {
    // Both values may be null. A null encoding makes marshalElement fall back to the DER URI.
    this.idValue = idValue;
    this.encoding_ = encoding_;
  }
  
  /**
   * Returns the encoding used to produce the value of this object (i.e. encoded the PKI
   * object).
   * 
   * @return the encoding. <code>null</code> is not obligatory and default value of
   *         <code>http://uri.etsi.org/01903/v1.2.2#DER</code> is assumed.
   */
  public String getEncoding() {
    return encoding_;
  }

  /**
   * Returns the optional identifier of this element.
   * 
   * @return the identifier of this element or <code>null</code> if not set.
   */
  public String getId() {
    return idValue;
  }

  /**
   * Creates an Id attribute only when an id is set and returns it to the caller; null means no Id
   * attribute.
   */
  protected Attr marshalIDAttribute(final DOMCryptoContext context, final Element parent) {
    super.marshalIDAttribute(context, parent);
    Attr attr = null;
    if (this.idValue != null) {
      Document ownerDoc = DOMUtils.getOwnerDocument(parent);
      attr = ownerDoc.createAttributeNS("", "Id");
      attr.setValue(this.idValue);
    }
    return attr;
  }

  /**
   * Encoding is written only when encoding_ is non-null at this point, so an unset encoding
   * produces no attribute.
   */
  protected void marshalAttributes(final DOMCryptoContext context, final Element parent) 
      throws MarshalException {
    super.marshalAttributes(context, parent);
    Document ownerDoc = DOMUtils.getOwnerDocument(parent);
    if (this.encoding_ != null) {
      Attr attr = ownerDoc.createAttributeNS("", "Encoding");
      attr.setValue(this.encoding_);
      parent.setAttributeNodeNS(attr);
    }
  }

  protected void unmarshalAttributes(final NamedNodeMap attrs_, final DOMCryptoContext context_)
      throws MarshalException {
    this.idValue = unmarshalIDAttribute(attrs_, context_, "Id");
    
    // A missing Encoding attribute leaves encoding_ as it was, which is null for an instance built
    // from DOM.
    Attr encoding = (Attr) attrs_.getNamedItemNS(null, "Encoding");
    if (encoding != null) {
      this.encoding_ = encoding.getValue();
    }
    super.unmarshalAttributes(attrs_, context_);
  }
  
  /**
   * Returns the encoded PKI Object (e.g. certificate encoded, ...). But before returning
   * check the encoding mechanism supported by the specific implementation.
   * 
   * @param encoding
   *          The encoding mechanism used to produce the value of this object (i.e. encoded the PKI
   *          object).
   * @return the encoded object. 
   * @throws MarshalException
   *           If that method was not able to encode the PKI object.
   */
  protected abstract InputStream getEncodedPKIValue(String encoding) throws MarshalException;

  /**
   * Returns the decoded PKI Object (e.g. certificate decoded, ...). But before decoding check
   * the encoding mechanism supported by the specific implementation.
   * 
   * @param encValue
   *          The encoded PKI object.
   * @param encoding
   *          The encoding mechanism used to produce the value of this object (i.e. encoded the PKI
   *          object).
   * @throws MarshalException
   *           If that method was not able to decode the PKI object.
   */
  protected abstract void setEncodedPKIValue(InputStream encValue, String encoding)
      throws MarshalException;

  
  protected Element marshalElement(final DOMCryptoContext context, final Node parent,
      final Node localTarget) throws MarshalException {
    Element e = super.marshalElement(context, parent, localTarget);
    
    // without an Encoding attribute DER is used
    if (this.encoding_ == null) {
      // getEncodedPKIValue never receives null from here; an absent encoding always means the DER
      // URI.
      addBytesToElement(e, getEncodedPKIValue("http://uri.etsi.org/01903/v1.2.2#DER"), context);
    } else {
      addBytesToElement(e, getEncodedPKIValue(this.encoding_), context);
    }
    return e;
  }
  
  protected void unmarshalElement(final DOMCryptoContext context, final Element parent)
      throws MarshalException {
    super.unmarshalElement(context, parent);
    
    // encoding_ is null when the element carried no Encoding attribute, so implementations must
    // accept a null encoding.
    setEncodedPKIValue(getBytesFromElementStream(parent), this.encoding_);
  }

}
