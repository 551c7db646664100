// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.SignedInfoImpl: ds:SignedInfo, canonicalized with its CanonicalizationMethod.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** DOM implementation of ds:SignedInfo. */
public class SignedInfoImpl extends DOMStructure implements SignedInfo {

  private CanonicalizationMethodImpl canonicalizationMethod_;

  private SignatureMethodImpl signatureMethod_;

  private List references_ = new ArrayList();

  private String id_;

  private byte[] canonicalized_;

  public SignedInfoImpl(CanonicalizationMethodImpl cm, SignatureMethodImpl sm, List references, String id) {
    canonicalizationMethod_ = cm;
    signatureMethod_ = sm;
    // An empty list is accepted here and entries are not checked as References.
    // XMLSignatureFactory.newSignedInfo throws IllegalArgumentException for an empty list.
    references_.addAll(references);
    id_ = id;
  }

  public SignedInfoImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public CanonicalizationMethod getCanonicalizationMethod() {
    return canonicalizationMethod_;
  }

  public SignatureMethod getSignatureMethod() {
    return signatureMethod_;
  }

  public List getReferences() {
    return Collections.unmodifiableList(references_);
  }

  public String getId() {
    return id_;
  }

  public InputStream getCanonicalizedData() {
    return canonicalized_ == null ? null : new ByteArrayInputStream(canonicalized_);
  }

  /** Canonicalizes the marshalled ds:SignedInfo element. */
  byte[] canonicalize(XMLCryptoContext context) throws XMLSignatureException {
    try {
      canonicalized_ = ((OctetStreamData) canonicalizationMethod_.transform(
        new DOMNodeSetData(new Traverser(getNode(), true, true)), context)).getOctetStream().readAllBytes();
    } catch (TransformException | IOException e) {
      throw new XMLSignatureException(e);
    }
    return canonicalized_;
  }

  public String getLocalName() {
    return "SignedInfo";
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    result.add(canonicalizationMethod_);
    result.add(signatureMethod_);
    result.addAll(references_);
    return result;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof CanonicalizationMethodImpl) {
      canonicalizationMethod_ = (CanonicalizationMethodImpl) child;
    } else if (child instanceof SignatureMethodImpl) {
      signatureMethod_ = (SignatureMethodImpl) child;
    } else if (child instanceof ReferenceImpl) {
      references_.add(child);
    }
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    super.marshalIDAttribute(context, element);
    return XMLSignatureImpl.idAttribute(element, id_);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
  }
}
