package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.math.BigInteger;
import java.security.Principal;
import java.text.ParseException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XAdES CRLIdentifier element.
 */
public class CRLIdentifierImpl extends XadesDOMStructure implements CRLIdentifier, DOMURIReference {
  
  /**
   * The CRL's issuer.
   */
  private Principal issuer;

  /**
   * The CRL's issuer time.
   */
  private Date issuerTime;

  /**
   * The CRL's CRL number.
   */
  private BigInteger number;

  /**
   * The URI of the CRL. May be null.
   */
  private String uri;

  /**
   * Constructor. Unmarshal the CRLIdentifier DOM node to instantiate this object.
   *
   * @param cryptoContext The context providing context specific information.
   * @param dom The CRLIdentifier DOM node.
   * @exception javax.xml.crypto.MarshalException If the unmarshaling of the XML failed.
   */
  public CRLIdentifierImpl(DOMCryptoContext cryptoContext, Node dom) throws MarshalException {
    super(dom);

    if (cryptoContext == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(cryptoContext);

    // Issuer and IssueTime are mandatory, while Number and URI are optional. A document missing
    // either mandatory element is rejected here.
    if (issuer == null || issuerTime == null) {
      throw new MarshalException("The content of element '" + dom + "' is not complete.");
    }
  }

  /**
   * Constructor.
   *
   * @param _issuer The CRL's issuer. Must not be null.
   * @param _issuerTime The CRL's issuer time. Must not be null.
   * @param _number The CRL's number. May be null.
   * @param _uri The URI of the CRL. May be null.
   */
  public CRLIdentifierImpl(String _issuer, Date _issuerTime, BigInteger _number, String _uri) {
    
    if (_issuer == null) {
      throw new NullPointerException("Argument 'issuer' must not be null");
    }

    if (_issuerTime == null) {
      throw new NullPointerException("Argument 'isserTime' must not be null");
    }
    
    // The string must be an RFC 2253 name. The parsed name is stored, so getIssuer returns its RFC
    // 2253 rendering rather than the input text.
    RFC2253NameParser parser = new RFC2253NameParser(_issuer);
    try {
      issuer = parser.parse();
    } catch (RFC2253NameParserException e) {
      throw new IllegalArgumentException("Issuer '" + _issuer + "' is not RFC 2253 complaint. " +
          e.getMessage());
    }
    
    // Date is mutable and stored without a copy, so later changes the caller makes to it show
    // through.
    this.issuerTime = _issuerTime;
    this.number = _number;
    this.uri = _uri;
  }

  /**
   * Constructor.
   *
   * @param _issuer The CRL's issuer. Must not be null.
   * @param _issuerTime The CRL's issuer time. Must not be null.
   * @param _number The CRL's number. May be null.
   * @param _uri The URI of the CRL. May be null.
   */
  public CRLIdentifierImpl(Principal _issuer, Date _issuerTime, BigInteger _number, String _uri) {
    if (_issuer == null) {
      throw new NullPointerException("Argument 'issuer' must not be null");
    }

    if (_issuerTime == null) {
      throw new NullPointerException("Argument 'issuerTime' must not be null");
    }
    
    // The principal is kept as given. If it is not a Name, getIssuer falls back to getName, whose
    // format depends on the implementation.
    this.issuer = _issuer;
    this.issuerTime = _issuerTime;
    this.number = _number;
    this.uri = _uri;
  }

  /**
   * Returns the CRL's issuer in a string representation. If the CRL's Issuer is an iaik.asn1.structures.Name (which
   * is the most common case) a RFC 2253 complaint string is returned, hence structural information may be retrieved
   * from this string. Otherwise the implementation calls principal.getName() and returns the result, which may be not
   * retrieved correctly.
   * 
   * @return The CRL's issuer.
   */
  public String getIssuer() {
    if (issuer instanceof Name) {
      try {
        return ((Name) issuer).getRFC2253String();
      } catch (RFC2253NameParserException e) {
        // The parser exception is carried as the cause. marshal catches RuntimeException and
        // rethrows it as a MarshalException.
        throw new RuntimeException(e.getMessage()) {
          private final RFC2253NameParserException cause = e;

          public Throwable getCause() {
            return cause;
          }
        };
      }
    } else {
      return issuer.getName();
    }
  }

  /**
   * Returns the CRL's issuer time.
   * 
   * @return The CRL's issuer time.
   */
  public Date getIssuerTime() {
    return this.issuerTime;
  }

  /**
   * Returns the CRL's number.
   * 
   * @return The CRL's number.
   */
  public BigInteger getNumber() {
    return this.number;
  }

  /**
   * Returns the CRL's URI.
   * 
   * @return The CRL's URI.
   */
  public String getURI() {
    return this.uri;
  }

  /**
   * Returns the here DOM node.
   * 
   * @return The here DOM node.
   */
  public Node getHere() {
    return super.getHere();
  }

  /**
   * Returns the CRLIdentifier's type.
   * 
   * @return The CRLIdentifier's type.
   */
  public String getType() {
    return null;
  }

  /**
   * Returns the local name.
   * 
   * @return The local name.
   */
  public String getLocalName() {
    return "CRLIdentifier";
  }

  /**
   * Marshal the attributes into the CRLIdentifier DOM node.
   *
   * @param cryptoContext The context providing context specific information.
   * @param crlIdentifier The CRLIdentifier DOM node to marshal into.
   * @exception javax.xml.crypto.MarshalException If the marshaling of the XML failed.
   */
  protected void marshalAttributes(DOMCryptoContext cryptoContext, Element crlIdentifier) throws MarshalException {
    super.marshalAttributes(cryptoContext, crlIdentifier);
    
    // The URI attribute is written only when set, and it is unqualified (empty namespace).
    if (this.uri != null) {
      Attr uriAttr = DOMUtils.getOwnerDocument(crlIdentifier).createAttributeNS("", "URI");
      uriAttr.setValue(uri);
      crlIdentifier.setAttributeNodeNS(uriAttr);
    }
  }

  /**
   * Marshal the CRLIdentifier to the DOM node instance of <code>parent</code>.
   *
   * @param cryptoContext The context providing context specific information.
   * @param parent The parent <code>Node</code> into which to marshal.
   * @param nextSibling The next sibling of the to be created <code>Node</code>. May be null.
   * @return The marshaled <code>Node</code>.
   * @exception javax.xml.crypto.MarshalException If the marshaling of the XML failed.
   */
  public Node marshal(DOMCryptoContext cryptoContext, Node parent, Node nextSibling) throws MarshalException {
    Node crlIdentifier = super.marshal(cryptoContext, parent, nextSibling);

    // Child elements are created in the parent's document, so appending them needs no import.
    Document document = DOMUtils.getOwnerDocument(parent);

    // This uses the prefix configured for the v1.3.2 namespace, falling back to the context's
    // default prefix.
    String prefix = cryptoContext.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#",
        cryptoContext.getDefaultNamespacePrefix());

    Element issuerElement = document.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
        getQualifiedName(prefix, "Issuer"));
    Element issuerTimeElement = document.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
        getQualifiedName(prefix, "IssueTime"));
    
    try {
      DOMUtils.addTextToElement(issuerElement, this.getIssuer());
    } catch (RuntimeException e) {
      throw new MarshalException("Failed to convert issuer DN into an RFC 2253 complaint string. " + e.getMessage(), e);
    }
    
    DOMUtils.addDateTimeToElement(issuerTimeElement, this.issuerTime);

    // The children are appended in the fixed order Issuer, IssueTime, then the optional Number.
    crlIdentifier.appendChild(issuerElement);
    crlIdentifier.appendChild(issuerTimeElement);
    
    if (this.number != null) {
      Element numberElement = document.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
          getQualifiedName(prefix, "Number"));
      DOMUtils.addBigIntegerToElement(numberElement, this.number);
      crlIdentifier.appendChild(numberElement);
    }

    return crlIdentifier;
  }
  
  /**
   * Unmarshal the attributes of the supplied CRLIdentifier DOM node.
   * 
   * @param attributes The NamedNodeMap containing the attributes.
   * @param context The context providing the context-specific information.
   * @throws MarshalException If unmarshaling failed.
   */
  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    // The attribute is looked up with no namespace, matching the unqualified attribute
    // marshalAttributes writes. If it is absent, uri becomes null.
    Attr uriAttr = (Attr) attributes.getNamedItemNS(null, "URI");
    this.uri = uriAttr != null ? uriAttr.getValue() : null;

    super.unmarshalAttributes(attributes, context);
  }

  /**
   * Unmarshal the subelements of the CRLIdentifier DOM element.
   *
   * @param subnodes A list containing the subnodes.
   * @param context The context providing the context-specific information.
   * @throws MarshalException If unmarshaling failed.
   */
  protected void unmarshalStructures(NodeList subnodes, DOMCryptoContext context) throws MarshalException {
    if (subnodes == null) {
      return;
    }

    for (int i = 0; i < subnodes.getLength(); i++) {
      Node node = subnodes.item(i);

      // Only v1.3.2 elements are examined. Other nodes and unknown local names are silently
      // skipped, and a repeated element overwrites the earlier value.
      if (node.getNodeType() == Node.ELEMENT_NODE && "http://uri.etsi.org/01903/v1.3.2#".equals(node.getNamespaceURI())) {
        if (node.getLocalName().equals("Issuer")) {
          
          String name = DOMUtils.getAllTextFromChildren((Element) node);
          // Trimming happens only when the property is Boolean.TRUE. Any other value, including
          // the string "true", passes surrounding whitespace to the parser.
          Object trimNames = context.getProperty("iaik.xml.crypto.dsig.keyinfo.TrimNames");
          if (Boolean.TRUE.equals(trimNames)) {
            name = name.trim();
          }
          
          try {
            issuer = new RFC2253NameParser(name).parse();
          } catch (RFC2253NameParserException e) {
            throw new MarshalException("X509IssuerName '" + name +
            "' is not RFC 2253 complaint.", e);
          }
          
        } else if (node.getLocalName().equals("IssueTime")) {
          try {
            this.issuerTime = DOMUtils.getDateTimeFromElementChildren((Element) node);
          } catch (ParseException e) {
            throw new MarshalException("Failed to parse IssueTime. " + e.getMessage(), e);
          }
        } else if (node.getLocalName().equals("Number")) {
          this.number = DOMUtils.getBigIntegerFromElementChildrens((Element) node);
        }
      }
    }
  }

  /**
   * Returns the string representation of this CRL Identifier.
   *
   * @return The string representation.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // The principal's toString is used here, not getIssuer, so toString never performs the RFC
    // 2253 conversion and cannot throw from it.
    buffer.append("    Issuer : '" + this.issuer + "'\n");
    buffer.append("    Number : " + this.number + "\n");
    buffer.append("    IssuerTime : " + this.issuerTime + "\n");

    buffer.append("    URI : " + this.uri + "\n");
    return buffer.toString();
  }
  
}
