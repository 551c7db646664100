package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.utils.Util;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.SPDocSpecification;
import iaik.xml.crypto.xades.SignaturePolicyStore;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * See ETSI TS 101 903 v1.4.1.
 * 
    <pre>
      SignaturePolicyStore ::=
      &lt;xsd:element name=&quot;SignaturePolicyStore&quot;&gt;
         &lt;xsd:complexType&gt;
            &lt;xsd:sequence&gt;
               &lt;xsd:element name=&quot;SPDocSpecification&quot; type=&quot;SPDocSpecification&quot; /&gt;
               &lt;xsd:choice&gt;
                  &lt;xsd:element name=&quot;SigPolDocLocalURI&quot; type=&quot;xsd:string&quot; /&gt;
                  &lt;xsd:element name=&quot;SignaturePolicyDocument&quot; type=&quot;xsd:base64Binary&quot; /&gt;
               &lt;/xsd:choice&gt;
            &lt;/xsd:sequence&gt;
            &lt;xsd:attribute name=&quot;Id&quot; type=&quot;xsd:ID&quot; use=&quot;optional&quot;/&gt;
         &lt;/xsd:complexType&gt;
      &lt;/xsd:element&gt;
    </pre>
 */
public class SignaturePolicyStoreImpl extends XadesDOMStructure 
  implements SignaturePolicyStore {

  /**
   * The document specification for the policy document.
   */
  private SPDocSpecification spDocSpecification;

  /**
   * The location of the signature policy document.
   */
  private String sigPolDocLocalURI;
  
  /**
   * The signature policy document.
   */
  private byte[] signaturePolicyDocument;
    
  /**
   * The ID of the signature policy element.
   */
  private String id;

  /**
   * Common constructor.
   * 
   * @param spDocSpecification
   *          The <code>SPDocSpecification</code> property.
   * @param id ID attribute.
   */
  private SignaturePolicyStoreImpl(SPDocSpecification spDocSpecification,
      String id) {
    // Shared by the three building constructors. SPDocSpecification is mandatory. id may be null,
    // in which case no Id attribute is written.
    if (spDocSpecification == null)
      throw new NullPointerException(
          "Argument \"sPDocSpecification\" must not be null");
    this.spDocSpecification = spDocSpecification;
    this.id = id;
  }

  /**
   * Best practice constructor. The <code>sigPolDocLocalURI</code> value
   * must be a syntactically valid URI.
   * 
   * @param spDocSpecification The <code>SPDocSpecification</code> property.
   * @param sigPolDocLocalURI The <code>SigPolDocLocalURI</code> property.
   *          
   * @param id Attribute.
   */
  public SignaturePolicyStoreImpl(SPDocSpecification spDocSpecification,
      String sigPolDocLocalURI, String id) {

    // The common checks run first, so a null specification is reported before a null URI.
    this(spDocSpecification, id);
    
    if (sigPolDocLocalURI == null)
      throw new NullPointerException(
          "Argument \"sigPolDocLocalURI\" must not be null");
    try {
      // The string is parsed only to check its syntax. The original string, not the URI object, is
      // stored.
      new URI(sigPolDocLocalURI);
    } catch (URIException e) {
      throw new IllegalArgumentException("\"" + sigPolDocLocalURI
          + "\" is not a URI.");
    }
    this.sigPolDocLocalURI = sigPolDocLocalURI;

  }

  /**
   * Best practice constructor. With this constructor the
   * <code>signaturePolicyDocument</code> is stored by value.
   * 
   * @param spDocSpecification The <code>SPDocSpecification</code> property.
   * @param signaturePolicyDocument The <code>SignaturePolicyDocument</code>
   *          property - a byte stream of the signature policy document.
   * 
   * @param id Attribute.
   */
  public SignaturePolicyStoreImpl(SPDocSpecification spDocSpecification,
      byte[] signaturePolicyDocument, String id) {

    this(spDocSpecification, id);
    
    if (signaturePolicyDocument == null)
      throw new NullPointerException(
          "Argument \"signaturePolicyDocument\" must not be null");
    // make a copy to prevent changing the content
    int length = signaturePolicyDocument.length;
    this.signaturePolicyDocument = new byte[length];
    System.arraycopy(signaturePolicyDocument, 0, this.signaturePolicyDocument,
        0, length);
  }

  /**
   * Best practice constructor. With this constructor the
   * <code>signaturePolicyDocument</code> is read from the stream and stored
   * by value.
   * 
   * @param spDocSpecification
   *          The <code>SPDocSpecification</code> property.
   * @param signaturePolicyDocument
   *          The <code>SignaturePolicyDocument</code> property - an
   *          <code>InputStream</code> of the signature policy document.
   * 
   * @param id Attribute.
   */
  public SignaturePolicyStoreImpl(SPDocSpecification spDocSpecification,
      InputStream signaturePolicyDocument, String id) {
    
    this(spDocSpecification, id);
    
    if (signaturePolicyDocument == null)
      throw new NullPointerException(
          "Argument \"signaturePolicyDocument\" must not be null");
    try {
      // The stream is read completely at construction time. A read error becomes an
      // IllegalArgumentException.
      this.signaturePolicyDocument = Util.readStream(signaturePolicyDocument);
    } catch (IOException e) {
      throw new IllegalArgumentException("Error reading signature policy document.");
    }
  }
  
  /**
   * Used during the unmarshalling phase.
   */
  public SignaturePolicyStoreImpl(DOMCryptoContext context, Node sigPolStoreNode)
      throws MarshalException {
    // Unmarshalling constructor. SPDocSpecification is required, and at least one of
    // SigPolDocLocalURI and SignaturePolicyDocument must be present.
    super(sigPolStoreNode);
    
    if (context == null)
      throw new NullPointerException("Argument 'context' must not be null");

    unmarshal(context);
    
    if (spDocSpecification == null)
      throw new MarshalException("The content of element '" + sigPolStoreNode
              + "' is not complete." + " <SPDocSpecification> must be available.");
    
    if (sigPolDocLocalURI == null && signaturePolicyDocument == null)
      throw new MarshalException("The content of element '" + sigPolStoreNode
              + "' is not complete."
              + " Either <SigPolDocLocalURI> or <" + "signaturePolicyDocument"
              + "> must be available.");
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {
    // Only SPDocSpecification is a child structure. marshal appends the URI and document elements
    // after super.marshal, which keeps them after SPDocSpecification.
    List childStructures = super.getChildStructures();
    if (spDocSpecification != null)
      childStructures.add(spDocSpecification);
    return childStructures;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure)
      throws MarshalException {
    super.putChildStructure(childStructure);
    if (childStructure instanceof SPDocSpecification)
      spDocSpecification = (SPDocSpecification) childStructure;
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {
    
    Element sigPolicyStoreElement = (Element) super.marshal(context, parent, nextSibling);
    Document doc = DOMUtils.getOwnerDocument(parent);
    // These elements use the v1.4.1 namespace, not the v1.3.2 one. The prefix falls back to the
    // context's default prefix.
    String prefix = context.getNamespacePrefix(
        "http://uri.etsi.org/01903/v1.4.1#", 
        context.getDefaultNamespacePrefix());
    // The two branches are independent. Each building constructor sets only one of the fields, so
    // normally only one element is written.
    if (sigPolDocLocalURI != null) {
      Element policyURIElement = doc.createElementNS(
          "http://uri.etsi.org/01903/v1.4.1#", 
          getQualifiedName(prefix, "SigPolDocLocalURI"));
      DOMUtils.addTextToElement(policyURIElement, sigPolDocLocalURI.toString());
      sigPolicyStoreElement.appendChild(policyURIElement);
    }
    if (signaturePolicyDocument != null) {

      Element policyDocElement = doc.createElementNS(
          "http://uri.etsi.org/01903/v1.4.1#", 
          getQualifiedName(prefix, "SignaturePolicyDocument"));
      addBytesToElement(policyDocElement, signaturePolicyDocument, context);
      sigPolicyStoreElement.appendChild(policyDocElement);
    }
    
    return sigPolicyStoreElement;


  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#marshalIDAttribute(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Element)
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element xmlElem) {
    // The attribute is created with no namespace and returned, not set on xmlElem here. Returns
    // null when there is no id.
    super.marshalIDAttribute(context, xmlElem);
    if (id != null) {
      Document doc = DOMUtils.getOwnerDocument(xmlElem);
      Attr idAttribute = doc.createAttributeNS("", "Id");
      idAttribute.setValue(id);
      return idAttribute;
    } 
    return null;
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap, javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attrMap,
      DOMCryptoContext context) throws MarshalException {
    // Id is read before the superclass handles the remaining attributes.
    id = unmarshalIDAttribute(attrMap, context, "Id");
    super.unmarshalAttributes(attrMap, context);
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalStructures(org.w3c.dom.NodeList, javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalStructures(NodeList children,
      DOMCryptoContext context) throws MarshalException {
    if (children == null) return;
    for (int i = 0; i < children.getLength(); i++) {
      Node currentNode = children.item(i);
      if (currentNode.getNodeType() != Node.ELEMENT_NODE)
        continue;
      // Children outside the v1.4.1 namespace are skipped entirely.
      if (!"http://uri.etsi.org/01903/v1.4.1#".equals(currentNode.getNamespaceURI()))
        continue;
      // An invalid URI rejects the whole element instead of being skipped.
      if (currentNode.getLocalName().equals("SigPolDocLocalURI")) {
        String localURI = DOMUtils.getAllTextFromChildren((Element) currentNode);
        try {
          new URI(localURI);
          sigPolDocLocalURI = localURI;
        } catch (URIException e) {
          throw new MarshalException("\"" + localURI + "\"" 
              + " is not a URI in <" 
              + "SigPolDocLocalURI" + ">"
              + " child of <" + "SignaturePolicyStore" + ">" + " property.");
        }
      }          

      // If the element repeats, the last occurrence wins.
      if (currentNode.getLocalName().equals("SignaturePolicyDocument")) {
        signaturePolicyDocument = getBytesFromElement((Element) currentNode);
      }
      // Every v1.4.1 child, including the two handled above, is also passed to getInstance. Only
      // recognised types, such as SPDocSpecification, become child structures.
      DOMStructure childStructure = getInstance(currentNode, context);
      if (childStructure != null)
        putChildStructure(childStructure);
    } // for
    
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.SignaturePolicyStore#getSpDocSpecification()
   */
  public SPDocSpecification getSpDocSpecification() {
    return spDocSpecification;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.SignaturePolicyStore#getSigPolDocLocalURI()
   */
  public String getSigPolDocLocalURI() {
    return sigPolDocLocalURI;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.SignaturePolicyStore#getSignaturePolicyDocument()
   */
  public byte[] getSignaturePolicyDocument() {
    // Returns the internal array without copying, so changes by the caller alter what marshal
    // writes.
    return signaturePolicyDocument;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.SignaturePolicyStore#getId()
   */
  public String getId() {
    return id;
  }

  /* (non-Javadoc)
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "SignaturePolicyStore";
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getNamespace()
   */
  public String getNamespace() {
    // Overridden because this property belongs to the v1.4.1 namespace.
    return "http://uri.etsi.org/01903/v1.4.1#";
  }
}
