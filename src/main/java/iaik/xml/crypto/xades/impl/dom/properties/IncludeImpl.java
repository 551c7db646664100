package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implementation of Include type.
 * <p>
 * This is a utility element which is used to reference data that may not be directly referenced
 * (via URI) in the XML Signature namespace. The URI of an Include must be a barename XPointer
 * and, if the "referencedData" flag is set, it points to a ds:Reference of the target
 * signature.
 */
public class IncludeImpl extends XadesDOMStructure implements Include,
    DOMURIReference {

  /**
   * The target id that this element refers to.
   */
  private String targetId;
  
  /**
   * Value of the attribute "referencedData".
   */
  private Boolean referencedDataFlag;
  
  /**
   * Creates an instance of IncludeImpl from the DOM interface.
   * 
   * @param context_
   *          An DOM-specific implementation of XMLCryptoContext.
   * @param data_
   *          The corresponding DOM Element.
   * @throws MarshalException
   *           in case of a parsing error
   */
  public IncludeImpl(final DOMCryptoContext context_,
      final Node data_) throws MarshalException {
    super(data_);
    
    if (context_ == null) {
      // The flag stays null unless a referencedData attribute is present, so referencedData() then
      // returns false.
      throw new NullPointerException("Argument 'context' must not be null");
    }
    
    // Unmarshal the element
    unmarshal(context_);
  }
  
  /**
   * Creates an instance of IncludeImpl from the API.
   * 
   * @param targetId
   *          The target id that this element refers to.
   * @param referencedData
   *          Value of the attribute "referencedData".
   */
  public IncludeImpl(final String targetId, boolean referencedData) {
    // setTargetId validates the value, so a URI that is not a barename XPointer makes the
    // constructor throw IllegalArgumentException.
    setTargetId(targetId);
    // An explicit flag is kept even when false, so marshalling writes referencedData="false".
    this.referencedDataFlag = new Boolean(referencedData);
  }
  
  /**
   * Creates an instance of IncludeImpl from the API the assumption that "referencedData"
   * flag is not set.
   * 
   * @param targetId
   *          The target id that this element refers to.
   */
  public IncludeImpl(final String targetId) {
    // The flag stays null: referencedData() returns false and no referencedData attribute is
    // written.
    setTargetId(targetId);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see iaik.xml.crypto.xades.Include#getLocalName()
   */
  public String getLocalName() {
    return "Include";
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.xml.crypto.xades.Include#getURI()
   */
  public String getURI() {
    // targetId is stored without '#', so "elem1" is returned as "#elem1"; null when no target is
    // set.
    return this.targetId != null ? "#" + this.targetId : null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.xml.crypto.xades.Include#referencedData()
   */
  public boolean referencedData() {
    // An absent flag counts as false.
    if (this.referencedDataFlag == null) {
      return false;
    } else {
      return this.referencedDataFlag.booleanValue();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.xml.crypto.dom.DOMURIReference#getHere()
   */
  public Node getHere() {
    return super.getHere();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.xml.crypto.URIReference#getType()
   */
  public String getType() {
    // there is no "Type" attribute on Include element
    return null; 
  }

  public String getTargetId() {
    return this.targetId;
  }

  /**
   * Sets the target id and checks if the URI is a valid barename XPointer. An URI may have
   * one of three forms:
   * <ol>
   * <li>a scheme only as in "mailto:alice@example.com"</li>
   * <li>a same-document reference as in "#elem1" (in this case this is also a barename
   * XPointer)</li>
   * <li>an absolute URI and an optional same-document reference</li>
   * </ol>
   * Only case 2 satisfies the <i>Include</i> element restriction so we must reject all 
   * other URI forms or bad formed URIs.
   * <p>
   * Also note that the targetId part will be set without the prefix #.
   * 
   * @param barenameXPointer
   *          The URI of the target that this element refers to.
   * @throws IllegalArgumentException
   *           If the URI is not a barename XPointer, or it is not valid.
   */
  protected void setTargetId(final String barenameXPointer) throws IllegalArgumentException {
    URI uri = null;
    try {
      // Parsed first so a malformed string fails before the same-document check.
      uri = new URI(barenameXPointer);
    } catch (URIException e) {
      throw new IllegalArgumentException(e.getMessage());  
    }
    // the pointer part of URI that identifies the resource
    if (uri.isReference()) { 
      // the barename
      String reference = uri.getReference();
      // check if it is barename or XPointer
      if (reference.startsWith("xpointer(") || reference.startsWith("xmlns(")) {
        // reject, that is a bad formed XPointer expression
        throw new IllegalArgumentException("URI '" + barenameXPointer 
            + "' is not a valid barename XPointer.");
      } 
      
      // For "#elem1" only the fragment is kept, so targetId becomes "elem1". Fragments starting
      // with xpointer( or xmlns( were rejected above.
      this.targetId = reference;
    } else {
      // URIs with no same-document fragment are not barename XPointers.
      throw new IllegalArgumentException("URI '" + barenameXPointer 
          + "' is not a valid barename XPointer.");
    }    
  }
  
  protected void marshalAttributes(final DOMCryptoContext context, final Element parent)
      throws MarshalException {
    super.marshalAttributes(context, parent);

    Document ownerDoc = DOMUtils.getOwnerDocument(parent);

    // getURI restores the '#' prefix, so the written URI round-trips through setTargetId.
    String uri = getURI();
    if (uri != null) {
      Attr targetIdAttr = ownerDoc.createAttributeNS("", "URI");
      targetIdAttr.setValue(uri);
      parent.setAttributeNodeNS(targetIdAttr);
    }
    
    // Written only when the flag was set explicitly or read from the element.
    if (this.referencedDataFlag != null) {    
      Attr referencedDataFlagAttr = ownerDoc.createAttributeNS("", "referencedData");
      referencedDataFlagAttr.setValue(this.referencedDataFlag.toString());
      parent.setAttributeNodeNS(referencedDataFlagAttr);
    }
  }

  protected void unmarshalAttributes(final NamedNodeMap attrs_, final DOMCryptoContext context_)
      throws MarshalException {
    Attr targetIdAttr = (Attr) attrs_.getNamedItemNS(null, "URI");
    if (targetIdAttr != null) {
      try {
        setTargetId(targetIdAttr.getValue());
      } catch (IllegalArgumentException e) {
        throw new MarshalException("Include element doesn't contain a valid URI-attribute. "
            + e.getMessage());
      }
    } else {
      // The URI attribute is mandatory, so an Include read from DOM always has a targetId.
      throw new MarshalException("Include element doesn't contain a URI-attribute.");
    }
    
    Attr referencedDataFlagAttr = (Attr) attrs_.getNamedItemNS(null, "referencedData");
    if (referencedDataFlagAttr != null) {
      // Boolean(String) is true only for "true" in any letter case; any other value, such as "1"
      // or "yes", becomes false.
      this.referencedDataFlag = new Boolean(referencedDataFlagAttr.getValue()); 
    }
  }
  
  /**
   * Returns the digest input of the ds:Reference of the target signature whose Id is the
   * target id of this Include, if the "referencedData" flag is set to true. The target
   * signature is found through the ancestral QualifyingProperties element.
   * 
   * @param context_
   *          XML cryptographic context.
   * @return the digest input stream of the referenced ds:Reference or <code>null</code> if
   *         "referencedData" flag is not set to true. 
   * @throws URIReferenceException
   *           if the target signature or the referenced ds:Reference cannot be found, or the
   *           reference has the type http://uri.etsi.org/01903#SignedProperties.
   * @throws NoSuchAlgorithmException 
   *           if the digest algorithm of the target reference couldn't be instantiated
   * @throws TransformException 
   *           if any transformation fails
   */
  InputStream dereferenceDigest(final XMLCryptoContext context_) 
  throws URIReferenceException, NoSuchAlgorithmException, TransformException {
    // Only referenced-data includes have a digest input; otherwise null is returned and callers
    // skip it.
    if ((this.referencedDataFlag != null) && (this.referencedDataFlag.booleanValue() == true)) {
      // first get the qualifying properties element
      DOMStructure parentNode = this;
      // Walks structure parents up to the enclosing QualifyingProperties, which gives access to
      // the target signature.
      while (parentNode != null && !(parentNode instanceof QualifyingPropertiesImpl)) {
        parentNode = DOMStructure.getParentStructureOf(parentNode);
      }
      if (parentNode == null) {
        // should not happen - but check
        throw new URIReferenceException("Cannot dereference Include. "
            + "Cannot access the ancestral QualifyingProperties."); 
      }

      XMLSignatureImpl signature;
      try {
        signature = ((QualifyingPropertiesImpl)parentNode).getTargetSignature();
      } catch (XMLSignatureException e) {
        throw new URIReferenceException("Cannot dereference Include. "
            + "Cannot access the ancestral Signature.");
      }

      if (signature == null) {
        throw new URIReferenceException("Cannot dereference Include. "
            + "Cannot access the target Signature.");
      }
      
      SignedInfo si = signature.getSignedInfo();
      if (si != null) {
        List references = si.getReferences();
        if (references != null) {
          for (int i = 0; i < references.size(); i++) {
            ReferenceImpl reference  = (ReferenceImpl)references.get(i);
            // The first reference whose Id equals targetId is used; references without an Id never
            // match.
            if (this.targetId.equals(reference.getId())) {
              // references of type "#SignedProperties" cannot be referenced
              String attr = reference.getType();
              if (attr != null) {
                // A reference typed as SignedProperties must not be included, so matching it is an
                // error rather than a skip.
                if (attr.equals("http://uri.etsi.org/01903#SignedProperties")) {
                  throw new URIReferenceException("References having the type http://uri.etsi.org/01903#SignedProperties"
                      + " cannot be referenced.");
                }
              }
              
              // Reuses the digest input already computed for the reference; only when none exists
              // is it dereferenced and canonicalized here.
              InputStream dataStream = reference.getDigestInputStream();
              if (dataStream == null) {
                 // no digest input available yet, so dereference and canonicalize
                 dataStream = reference.dereferenceAndCanonicalize(context_);
              }
              return dataStream;
            }
          }
        }
      }
      
      // Reached when SignedInfo or its reference list is absent, or when no reference Id matches
      // targetId.
      throw new URIReferenceException("Cannot dereference Include. "
          + "No ds:Reference with Id-attribute '" + this.targetId + "' found.");      
    } else {
      return null;
    }
  }
  
  /**
   * Dereferences this Include. If the "referencedData" flag is set to true, the data of the
   * ds:Reference of the target signature whose Id is the target id of this Include is
   * returned; otherwise the URI is dereferenced with the URI dereferencer of the context (or
   * a default one).
   * 
   * @param context_
   *          XML cryptographic context.
   * @return the dereferenced data.
   * @throws URIReferenceException
   *           if the target signature or the referenced ds:Reference cannot be found, or
   *           dereferencing fails.
   * @throws TransformException 
   *           if any transformation fails
   */
  Data dereferenceData(final XMLCryptoContext context_) 
  throws URIReferenceException, TransformException {
    // Same lookup as dereferenceDigest, but returns the reference's dereferenced data instead of
    // its digest input.
    if ((this.referencedDataFlag != null) && (this.referencedDataFlag.booleanValue() == true)) {
      // first get the qualifying properties element
      QualifyingPropertiesImpl qualifyingProperties;
      try {
        qualifyingProperties = XadesDOMStructure.getParentQualifyingPropertiesOf(this);
      } catch (XMLSignatureException e) {
        throw new URIReferenceException("Cannot dereference Include. "
            + "Cannot access the ancestral QualifyingProperties.", e); 
      }

      XMLSignatureImpl signature;
      try {
        signature = qualifyingProperties.getTargetSignature();
      } catch (XMLSignatureException e) {
        throw new URIReferenceException("Cannot dereference Include. "
            + "Cannot access the ancestral Signature.", e);
      }

      if (signature == null) {
        throw new URIReferenceException("Cannot dereference Include. "
            + "Cannot access the target Signature.");
      }
      
      SignedInfo si = signature.getSignedInfo();
      if (si != null) {
        List references = si.getReferences();
        if (references != null) {
          for (int i = 0; i < references.size(); i++) {
            ReferenceImpl reference  = (ReferenceImpl)references.get(i);
            if (this.targetId.equals(reference.getId())) { 
              return reference.dereference(context_);
            }
          }
        }
      }      
      
      throw new URIReferenceException("Cannot dereference Include. "
          + "No ds:Reference with Id-attribute '" + this.targetId + "' found.");      
    } else {
      // Falls back to a default dereferencer when the context has none. This Include is passed as
      // the URIReference, so "#id" is resolved from getHere().
      URIDereferencer deref = context_.getURIDereferencer() != null ? context_
          .getURIDereferencer() : new URIDereferencerImpl();
          
      return deref.dereference(this, context_);      
    }
  }

}
