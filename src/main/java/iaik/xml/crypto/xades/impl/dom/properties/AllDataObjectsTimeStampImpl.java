package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * The XAdES element AllDataObjectsTimeStamp.
 */
public class AllDataObjectsTimeStampImpl extends XAdESTimeStampImpl implements AllDataObjectsTimeStamp {

  /**
   * Message to inform the programmer that this property uses the implicit mechanism only.
   */
  private static String implicitOnlyMessage = "According to XAdES ETSI TS 101 903 V1.3.2 section 7.2.9" +
          " this property uses the implicit mechanism only.";

  /**
   * Constructor. Unmarshal the XAdES element AllDataObjectsTimeStamp in dom.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param dom The XAdES element AllDataObjectsTimeStamp.
   * @throws MarshalException If the unmarshalling fails.
   */
  public AllDataObjectsTimeStampImpl(DOMCryptoContext context, Node dom) throws MarshalException {
    super(dom);

    // The null check has to follow super(dom), because Java requires the super call first. It must
    // still come before unmarshal, which uses the context.
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);
  }
  
  /**
   * This turns null or an empty list into null, so the superclass receives no includes. Any
   * non-empty list is rejected, because this property allows only the implicit mechanism.
   */
  private static List requireEmptyList(List l) {
    if (l == null || l.isEmpty()) {
      return null;
    }
    throw new IllegalArgumentException(implicitOnlyMessage);
  }

  /**
   * Constructor. Instantiates the XAdES element AllDataObjectsTimeStamp.
   * 
   * @param includes This time-stamp's includes. Must be empty or null.
   * @param canonicalizationMethod This time-stamp's canonicalization method.
   * @param id This time-stamp's Id.
   * @param encoding The encoding of the time-stamp.
   */
  public AllDataObjectsTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod, String id,
      String encoding) {
    super(requireEmptyList(includes), canonicalizationMethod, id, encoding);
  }

  /**
   * Returns the local name.
   * 
   * @return The local name.
   */
  public String getLocalName() {
    return "AllDataObjectsTimeStamp";
  }

  /**
   * Build the input stream that should be time-stamped.
   * 
   * @param timeStamp The time-stamp.
   * @param defaultCanonicalizeXAdESProperties If references to the XAdES SignedProperties should be skipped.
   * @param context The context providing context specific information.
   * @return The input stream to time-stamp.
   * @throws XMLSignatureException If building the input stream fails.
   */
  static InputStream buildTimeStampInput(XAdESTimeStampImpl timeStamp, boolean defaultCanonicalizeXAdESProperties,
      DOMCryptoContext context) throws XMLSignatureException {
    Vector digestInputs = new Vector();

    // The referenced data is concatenated in SignedInfo reference order. Reordering the references
    // changes the bytes that get time-stamped.
    for (Iterator i = timeStamp.getTargetSignature(context).getSignedInfo().getReferences().iterator(); i.hasNext();) {
      ReferenceImpl reference = (ReferenceImpl) i.next();

      // When the flag is set, references typed as SignedProperties are left out of the input, and
      // only the data object references are covered.
      if (defaultCanonicalizeXAdESProperties && reference.getType() != null &&
              reference.getType().equals("http://uri.etsi.org/01903#SignedProperties")) {
        continue;
      }

      try {
        // A digest input stream the reference already holds is reused. Only when there is none is
        // the reference dereferenced and canonicalized again.
        InputStream input = reference.getDigestInputStream();
        if (input == null) {
          input = reference.dereferenceAndCanonicalize(context);
        }
        digestInputs.add(input);
      } catch (NoSuchAlgorithmException e) {
        throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);

      } catch (URIReferenceException e) {
        throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);

      } catch (TransformException e) {
        throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
      }
    }

    // With no remaining references the enumeration is empty and the stream hits end of stream
    // straight away.
    return new SequenceInputStream(digestInputs.elements());
  }

  /**
   * Build the input stream that should be time-stamped.
   * 
   * @param context The context providing context specific information.
   * @return The input stream to time-stamp.
   * @throws XMLSignatureException If building the input stream fails.
   */
  InputStream buildTimeStampInput(DOMCryptoContext context) throws XMLSignatureException {    
    // Unmarshalled elements do not pass through requireEmptyList, so includes read from XML are
    // checked here instead.
    if (!includes_.isEmpty()) {
      // According to XAdES ETSI TS 101 903 V1.3.2 section 7.2.9
      // this property uses the implicit mechanism only.
      throw new XMLSignatureException(implicitOnlyMessage);
    }

    // Passing true means SignedProperties references are always excluded for this property.
    return AllDataObjectsTimeStampImpl.buildTimeStampInput(this, true, context);
  }

}
