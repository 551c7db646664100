package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is an implementation of the TimeStampValidationData XAdES element. It is used to
 * encapsulate lists of certificates and revocation values which are needed to be able to validate
 * later time stamps
 */
public class TimeStampValidationDataImpl extends XadesDOMStructure implements
    TimeStampValidationData, DOMURIReference {

  /**
   * The CertificateValue object containing all the X509Certifiates which are used to sign all
   * objects in the target (of this TimeStampValidationData)
   */
  private CertificateValues certificateValues;

  /**
   * The RevocationValues object containing all the revocation values for the X509Certifiates which
   * are used to sign all objects in the target (of this TimeStampValidationData)
   */
  private RevocationValues revocationValues;

  /**
   * The id attribute
   */
  private String id;

  /**
   * The target which is validated
   */
  private String reference;

  /**
   * The corresponding TimeStamp which CertificateValues and RevocationValues are used to validate
   * 
   * Not part of XML
   */
  private XAdESTimeStamp timeStamp;

  /**
   * Construct a TimeStampValidationData from the given element.
   * 
   * @param context
   *          the context.
   * @param node
   *          the DOM element.
   * @throws MarshalException
   *           If the element could not be transformed into a TimeStampValidationData data
   *           structure.
   */
  public TimeStampValidationDataImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The node goes to the superclass before unmarshal reads the attributes and children.
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);
  }

  /**
   * Constructs a TimeStampValidationData from the given list.
   * 
   * @param certificatesList
   *          the list of x509 Encoded Certificates
   * @param crlList
   *          the list of crl Encoded Certificates
   * @param ocspList
   *          the list of ocsp signed certificates
   * @param other
   *          the list of other encoded objects
   * @param reference
   *          the reference to the validated time stamp
   * @param id
   *          the id of the TimeStampValidationData (this)
   * @exception java.lang.IllegalArgumentException
   *              If the given reference isn't valid.
   */
  public TimeStampValidationDataImpl(List certificatesList, List crlList, List ocspList,
      List other, String reference, String id) {
    // Both wrapper structures are always created here, so both fields are set. What null or empty
    // lists mean is left to their own constructors.
    this(new CertificateValuesImpl(certificatesList, null), new RevocationValuesImpl(crlList,
        ocspList, other, null), reference, id);
  }

  /**
   * Constructs a TimeStampValidationData from the given list.
   * 
   * @param certificateValues
   *          the CertificateValues
   * @param revocationValues
   *          the RevocationValue
   * @param reference
   *          the reference to the validated time stamp
   * @param id
   *          the id of the TimeStampValidationData (this)
   * @exception java.lang.IllegalArgumentException
   *              If the given reference isn't valid.
   */
  public TimeStampValidationDataImpl(CertificateValues certificateValues,
      RevocationValues revocationValues, String reference, String id) {
    this.certificateValues = certificateValues;
    this.revocationValues = revocationValues;
    // setURI throws IllegalArgumentException for anything but a barename fragment. A null
    // reference leaves the field null, so no URI attribute is written.
    setURI(reference);
    this.id = id;
  }

  /**
   * Returns the type of this reference.
   * 
   * @return always null.
   */
  public String getType() {
    // Part of the URI reference contract. This reference never carries a Type.
    return (null);
  }

  public Node getHere() {
    // Declared here as part of DOMURIReference and simply forwards to the superclass.
    return super.getHere();
  }

  public String getLocalName() {
    return "TimeStampValidationData";
  }

  public String getNamespace() {
    // This element is fixed to the XAdES v1.4.1 namespace.
    return "http://uri.etsi.org/01903/v1.4.1#";
  }

  public String getId() {
    return id;
  }

  /**
   * Returns an URI-String for the reference. Format is (in extended BNF syntax):
   * 
   * "#"+bare-name.
   * 
   * @return the URI representing this (XPointer barename) reference
   */
  public String getURI() {
    // The field holds the bare name without '#', and the prefix is added here. With reference
    // "ts-1" the result is "#ts-1".
    return ((reference != null) ? ("#" + reference) : null);
  }

  /**
   * Returns the CertificateValues object of this structure
   * 
   * @return the list of EncapsulatedX509Certificates
   */
  public CertificateValues getCertificateValues() {
    return certificateValues;
  }

  /**
   * Returns the RevocationValues object of this structure
   * 
   * @return the list of Revocations (encapsulated as CRLs, OCSPs or whatever)
   */
  public RevocationValues getRevocationValues() {
    return revocationValues;
  }

  /**
   * Returns a list of all child structures of this structure.
   * 
   * @return a list of all child structures of this structure, including the CertificateValues
   *         and RevocationValues.
   */
  protected List getChildStructures() {
    // CertificateValues comes before RevocationValues, and null ones are skipped.
    List list = super.getChildStructures();
    if (certificateValues != null) {
      list.add(certificateValues);
    }
    if (revocationValues != null) {
      list.add(revocationValues);
    }
    return (list);
  }

  /**
   * Adds the given child to the list of (vector) children. Extends the Method of extended super
   * class to add newly kinds of structures.
   * 
   * @param struct
   *          the child object to be added.
   * @throws MarshalException
   *           if the object is not accepted as a child for this element.
   */
  protected void putChildStructure(DOMStructure struct) throws MarshalException {
    super.putChildStructure(struct);
    // The interface types are tested, so any implementation of them is accepted. A later child of
    // the same kind replaces the earlier one.
    if (struct instanceof CertificateValues) {
      certificateValues = (CertificateValues) struct;
    } else if (struct instanceof RevocationValues) {
      revocationValues = (RevocationValues) struct;
    }
  }

  /**
   * Marshals the id attribute.
   * 
   * @param context
   *          the context.
   * @param element
   *          the element.
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    // The superclass result is not used. A new Id attribute with an empty namespace is returned
    // without being set on the element, and null is returned when no id exists.
    super.marshalIDAttribute(context, element);
    if (id != null) {
      Attr attribute = element.getOwnerDocument().createAttributeNS("", "Id");
      attribute.setValue(id);
      return attribute;
    }
    return null;
  }

  /**
   * Marshals the element's own attributes.
   * <p>
   * If a reference is set, the URI attribute will be generated and the referenced time stamp is
   * looked up in the context.
   * 
   * @param context
   *          the xml signature context using which to marshal the data structure.
   * @param element
   *          the DOM element where the signature value node should be added as last child.
   * @throws MarshalException
   *           If the structure doesn't contain all required children, or marshalling for that the
   *           data structure has occured previously.
   */
  protected void marshalAttributes(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.marshalAttributes(context, element);
    Document ownerDoc = DOMUtils.getOwnerDocument(element);
    // The URI attribute is written only when a reference is set. The target time stamp is then
    // fetched from the context under its lookup id, which gives null if it was not registered
    // there.
    if (reference != null) {
      Attr attribute = ownerDoc.createAttributeNS("", "URI");
      attribute.setValue(getURI());
      element.setAttributeNodeNS(attribute);
      this.timeStamp = (XAdESTimeStamp) context.get(DOMStructure.newIDforLookUp(reference));
    }
  }

  /**
   * Unmarshals the element's own attributes.
   * <p>
   * This includes URI (or UR, if URI is missing) and Id.
   * 
   * @param map
   *          the map of attributes
   * @throws MarshalException
   *           If the URI attribute is not valid or doesn't refer to a time stamp.
   */
  protected void unmarshalAttributes(NamedNodeMap map, DOMCryptoContext context)
      throws MarshalException {
    super.unmarshalAttributes(map, context);

    /* prefer URI over UR, but accept UR if URI is missing */

    /* find out which kinds of attributes exist */
    Attr attUR = (Attr) map.getNamedItemNS(null, "UR");
    // UR is used only when URI is absent. If both exist, URI wins and UR is ignored.
    Attr attURI = (Attr) map.getNamedItemNS(null, "URI");
    if (attURI == null) {
      attURI = attUR;
    }
    // Without either attribute the reference stays unset, and only the Id is read.
    if (attURI != null) {
      try {
        setURI(attURI.getValue());
        // The lookup runs while attributes are read, so the target must already be in the context
        // to be found. Otherwise timeStamp stays null, and resolveTimeStamp can look it up again
        // later.
        this.timeStamp = (XAdESTimeStamp) context.get(DOMStructure.newIDforLookUp(reference));
      } catch (ClassCastException e) {
        // An entry under that id that is not a time stamp causes the ClassCastException. getCause
        // is overridden so the exception stays reachable from the MarshalException.
        throw new MarshalException(getLocalName()
            + " element doesn't contain a valid URI-attribute. It MUST refer to a TimeStamp.") {
          private final ClassCastException cause = e;

          public Throwable getCause() {
            return (cause);
          }
        };
      } catch (IllegalArgumentException e) {
        // An IllegalArgumentException from setURI means the value is not an accepted barename
        // fragment.
        throw new MarshalException(getLocalName()
            + " element doesn't contain a valid URI-attribute.");
      }
    }
    id = unmarshalIDAttribute(map, context, "Id");
  }

  /**
   * Set the reference of this TimeStamp
   * 
   * @param newReference
   *          a barename XPointer URI, or null to leave the reference unchanged
   */
  public void setURI(String newReference) {
    // Null is ignored and keeps the previous reference.
    if (newReference != null) {
      URI uri;
      try {
        uri = new URI(newReference);
      } catch (URIException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
      // Only a fragment reference is accepted, and its bare name must not begin with "xpointer("
      // or "xmlns(". A name such as "ts-1" is stored, while one beginning "xpointer(" is rejected.
      if (uri.isReference()) {
        /* accept barename XPointers */
        String barename = uri.getReference();
        if (!(barename.startsWith("xpointer(") || barename.startsWith("xmlns("))) {
          reference = barename;
        } else {
          throw new IllegalArgumentException("URI '" + newReference
              + "' is not a valid barename XPointer.");
        }
      } else {
        throw new IllegalArgumentException("URI '" + newReference
            + "' is not a valid barename XPointer.");
      }
    }
  }

  /**
   * Returns a textual description with the local name, the certificate values and the revocation
   * values.
   * 
   * @return A text string representing the structure.
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("  " + getLocalName() + ":\n");
    result.append("    CertificateValues : " + getCertificateValues() + "\n");
    result.append("    DigestValue : " + getRevocationValues() + "\n");
    return (result.toString());
  }

  /**
   * Resolves the time stamp validated by this structure from the given structure, unless it is
   * already known.
   */
  XAdESTimeStamp resolveTimeStamp(DOMStructure timeStamp) throws MarshalException {
    // A time stamp already found through the reference takes precedence over the one passed in.
    if (this.timeStamp != null) {
      return (this.timeStamp);
    } else if (timeStamp instanceof XAdESTimeStamp) {
      // Only signature, refs-only, sig-and-refs and archive time stamps are adopted from the
      // caller. Data object time stamps must be named through the URI attribute and raise a
      // MarshalException. Any other type, or a structure that is not a XAdES time stamp, leaves
      // the result null.
      if (!((timeStamp instanceof SignatureTimeStamp)
          || (timeStamp instanceof RefsOnlyTimeStamp)
          || (timeStamp instanceof RefsOnlyTimeStampV2)
          || (timeStamp instanceof SigAndRefsTimeStamp)
          || (timeStamp instanceof SigAndRefsTimeStampV2) || (timeStamp instanceof ArchiveTimeStamp))) {
        if ((timeStamp instanceof IndividualDataObjectsTimeStamp)
            || (timeStamp instanceof AllDataObjectsTimeStamp)) {
          throw new MarshalException(
              "For IndividualDataObjectsTimeStamp or AllDataObjectTimeStamp the URI attribute "
                  + "within the corresponding xadesv141:TimeStampValidationData element SHALL be used to"
                  + " reference the specific signed container embedding time-stamp tokens whose validation"
                  + " data that element actually contains.");
        }
      } else {
        this.timeStamp = (XAdESTimeStamp) timeStamp;
      }
    }
    return (this.timeStamp);
  }

  /**
   * Resolves the time stamp validated by this structure by looking up the reference in the given
   * context, unless it is already known.
   */
  XAdESTimeStamp resolveTimeStamp(DOMCryptoContext context) throws MarshalException {
    // Returns the cached time stamp if set. With no reference and nothing cached, the result is
    // null.
    if (timeStamp != null) {
      // already resolved
      return (timeStamp);
    } else if (reference != null) {
      // was not resolved. do it.
      try {
        // Gives null when the context holds nothing under that id, leaving the field unset for a
        // later call.
        timeStamp = (XAdESTimeStamp) context.get(DOMStructure.newIDforLookUp(reference));
      } catch (ClassCastException e) {
        // Same wrapping as in unmarshalAttributes, keeping the ClassCastException as the cause.
        throw new MarshalException(getLocalName()
            + " element doesn't contain a valid URI-attribute. It MUST refer to a TimeStamp.") {
          private final ClassCastException cause = e;

          public Throwable getCause() {
            return (cause);
          }
        };
      }
    }
    return (this.timeStamp);
  }
}
