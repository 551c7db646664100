// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.XMLObjectImpl: ds:Object with DOM-backed or plain DOM content.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLObject;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM implementation of ds:Object. */
public class XMLObjectImpl extends DOMStructure implements XMLObject {

  private List content_ = new ArrayList();

  private String id_, mimeType_, encoding_;

  public XMLObjectImpl(List content, String id, String mimeType, String encoding) {
    if (content != null) {
      content_.addAll(content);
    }
    id_ = id;
    mimeType_ = mimeType;
    encoding_ = encoding;
  }

  public XMLObjectImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public List getContent() {
    return Collections.unmodifiableList(content_);
  }

  public String getId() {
    return id_;
  }

  public String getMimeType() {
    return mimeType_;
  }

  public String getEncoding() {
    return encoding_;
  }

  public String getLocalName() {
    return "Object";
  }

  /** Marshals the element, then its content in order (DOMStructures, or javax DOMStructure nodes). */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Node node = super.marshal(context, parent, nextSibling);
    for (Iterator i = content_.iterator(); i.hasNext();) {
      Object c = i.next();
      if (c instanceof DOMStructure) {
        super.putChildStructure((DOMStructure) c);
        ((DOMStructure) c).marshal(context, node, null);
      } else {
        Node n = ((javax.xml.crypto.dom.DOMStructure) c).getNode();
        node.appendChild(n.getOwnerDocument() == node.getOwnerDocument() ? n
          : node.getOwnerDocument().importNode(n, true));
      }
    }
    return node;
  }

  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      DOMStructure s = (child.getNodeType() == Node.ELEMENT_NODE) ? getInstance(child, context) : null;
      if (s != null) {
        putChildStructure(s);
      } else {
        content_.add(new javax.xml.crypto.dom.DOMStructure(child));
      }
    }
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    content_.add(child);
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    super.marshalIDAttribute(context, element);
    return XMLSignatureImpl.idAttribute(element, id_);
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);
    if (mimeType_ != null) {
      element.setAttributeNS(null, "MimeType", mimeType_);
    }
    if (encoding_ != null) {
      element.setAttributeNS(null, "Encoding", encoding_);
    }
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
    Element e = (Element) getNode();
    mimeType_ = e.hasAttributeNS(null, "MimeType") ? e.getAttributeNS(null, "MimeType") : null;
    encoding_ = e.hasAttributeNS(null, "Encoding") ? e.getAttributeNS(null, "Encoding") : null;
  }
}
