package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.IssuerSerial;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.math.BigInteger;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A representation of the XAdES <code>IssuerSerial</code> element: the RFC 2253 issuer
 * name (<code>ds:X509IssuerName</code>) and serial number (<code>ds:X509SerialNumber</code>)
 * of a certificate.
 */
public class IssuerSerialImpl extends XadesDOMStructure implements IssuerSerial {

  /**
   * The RFC 2253 name of the certificate issuer.
   */
  private String issuerName;

  /**
   * The serial number of the certificate.
   */
  private BigInteger serialNumber;

  /**
   * Unmarshals an <code>IssuerSerial</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>IssuerSerial</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public IssuerSerialImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // Both the issuer name and the serial number must be found, or unmarshalling fails.
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
    if (issuerName == null || serialNumber == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  /**
   * Creates an <code>IssuerSerial</code> from the given values.
   * 
   * @param issuerName
   *          the RFC 2253 name of the certificate issuer
   * @param serialNumber
   *          the serial number of the certificate
   */
  public IssuerSerialImpl(String issuerName, BigInteger serialNumber) {
    // Both values are required, so marshal never writes an empty name or number.
    if (issuerName == null) {
      throw new NullPointerException("Argument 'issuerName' must not be null.");
    }
    if (serialNumber == null) {
      throw new NullPointerException("Argument 'serialNumber' must not be null.");
    }
    this.issuerName = issuerName;
    this.serialNumber = serialNumber;
  }

  /**
   * Returns the RFC 2253 name of the certificate issuer.
   * 
   * @return the issuer name
   */
  public String getIssuerName() {
    return issuerName;
  }

  /**
   * Returns the serial number of the certificate.
   * 
   * @return the serial number
   */
  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  public String getLocalName() {
    return "IssuerSerial";
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {
    Node issuerSerial = super.marshal(context, parent, nextSibling);
    Document doc = DOMUtils.getOwnerDocument(parent);
    String prefix = context.getNamespacePrefix(XMLSignature.XMLNS,
        context.getDefaultNamespacePrefix());
    // The ds namespace is declared only when its prefix is not already bound to it in scope.
    boolean declare = !isNSDeclInScope(prefix, XMLSignature.XMLNS);

    // X509IssuerName and X509SerialNumber belong to the XML Signature namespace, not the XAdES
    // one.
    Element nameElement = doc.createElementNS(XMLSignature.XMLNS,
        getQualifiedName(prefix, "X509IssuerName"));
    DOMUtils.addTextToElement(nameElement, issuerName);
    issuerSerial.appendChild(nameElement);
    // Both children are siblings, so each needs its own declaration when it is not in scope.
    if (declare) DOMUtils.createNSDeclAttribute(context, nameElement, XMLSignature.XMLNS);

    Element serialElement = doc.createElementNS(XMLSignature.XMLNS,
        getQualifiedName(prefix, "X509SerialNumber"));
    // The serial number is written in decimal text form, as xsd:integer requires.
    DOMUtils.addBigIntegerToElement(serialElement, serialNumber);
    issuerSerial.appendChild(serialElement);
    if (declare) DOMUtils.createNSDeclAttribute(context, serialElement, XMLSignature.XMLNS);
    return issuerSerial;
  }

  protected void unmarshalStructures(NodeList children, DOMCryptoContext context)
      throws MarshalException {
    // A null child list leaves both fields unset, and the constructor then rejects the node.
    if (children == null) return;

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // Text, comments and other non-element nodes between the two children are skipped.
      if (child.getNodeType() != Node.ELEMENT_NODE) continue;

      // Children are matched by local name only. Unknown elements are ignored, and a repeated
      // element overwrites the earlier value.
      if ("X509IssuerName".equals(child.getLocalName())) {
        issuerName = DOMUtils.getAllTextFromChildren((Element) child);
      } else if ("X509SerialNumber".equals(child.getLocalName())) {
        serialNumber = DOMUtils.getBigIntegerFromElementChildrens((Element) child);
      }
    }
  }

  public String toString() {
    return "IssuerSerial (" + issuerName + ", " + serialNumber + ")";
  }
}
