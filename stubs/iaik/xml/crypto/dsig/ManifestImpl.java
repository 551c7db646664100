// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.ManifestImpl: ds:Manifest with generation of its References.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** DOM implementation of ds:Manifest. */
public class ManifestImpl extends DOMStructure implements Manifest {

  private List references_ = new ArrayList();

  private String id_;

  public ManifestImpl(List references, String id) {
    references_.addAll(references);
    id_ = id;
  }

  public ManifestImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  /** Digests all references of the manifest. */
  public void generateReferences(DOMCryptoContext context) throws XMLSignatureException, MarshalException {
    for (Iterator i = references_.iterator(); i.hasNext();) {
      ((ReferenceImpl) i.next()).generateReference(context);
    }
  }

  public List getReferences() {
    return Collections.unmodifiableList(references_);
  }

  public String getId() {
    return id_;
  }

  public String getLocalName() {
    return "Manifest";
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    result.addAll(references_);
    return result;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof ReferenceImpl) {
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
