// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl: ds:KeyInfo handing its content on to the JDK's KeyInfo.
package iaik.xml.crypto.dsig.keyinfo;

import iaik.xml.crypto.dom.DOMStructure;

import java.security.Security;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

import org.w3c.dom.Node;

/** DOM implementation of ds:KeyInfo (X509Data, KeyValue, ... as the JDK's KeyInfoFactory makes them). */
public class KeyInfoImpl extends DOMStructure implements KeyInfo {

  private KeyInfo keyInfo_;

  private Node node_;

  public KeyInfoImpl(KeyInfo keyInfo) {
    keyInfo_ = keyInfo;
  }

  public KeyInfoImpl(DOMCryptoContext context, Node node) throws MarshalException {
    keyInfo_ = KeyInfoFactory.getInstance("DOM", Security.getProvider("XMLDSig")).unmarshalKeyInfo(
      new javax.xml.crypto.dom.DOMStructure(node));
    node_ = node;
    unmarshalIDAttribute(node.getAttributes(), context, "Id");
    state_ = 3;
  }

  public List getContent() {
    return keyInfo_.getContent();
  }

  public String getId() {
    return keyInfo_.getId();
  }

  public Node getNode() {
    return node_;
  }

  public String getLocalName() {
    return "KeyInfo";
  }

  public void marshal(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
    marshal((DOMCryptoContext) context, ((javax.xml.crypto.dom.DOMStructure) parent).getNode(), null);
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    keyInfo_.marshal(new javax.xml.crypto.dom.DOMStructure(parent), context);
    node_ = parent.insertBefore(parent.getLastChild(), nextSibling);
    state_ = 1;
    return node_;
  }
}
