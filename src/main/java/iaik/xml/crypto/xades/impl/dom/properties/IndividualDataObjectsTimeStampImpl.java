package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;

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
 * Implementation of IndividualDataObjectsTimeStamp type. Provides a time-stamp value 
 * affirming that specific typed data objects within the scope of the time-stamp exist prior to a 
 * certain time. The time-stamped data objects are given by <i>Include</i> elements only, each
 * having the "referencedData" flag set to true.
 * 
 * @see TimeStampToken 
 */
public class IndividualDataObjectsTimeStampImpl extends XAdESTimeStampImpl implements IndividualDataObjectsTimeStamp {

  private static String explicitIncludeMessage = "According to XAdES ETSI TS 101 903 V1.3.2 section 7.2.10 this property uses the explicit/include mechanism only.";

  /**
   * Creates an instance of IndividualDataObjectsTimeStampImpl from the DOM interface.
   * 
   * @param context_
   *          An DOM-specific implementation of XMLCryptoContext.
   * @param data_
   *          The corresponding DOM Element.
   * @throws MarshalException
   *           in case of a parsing error
   */
  public IndividualDataObjectsTimeStampImpl(final DOMCryptoContext context_,
      final Node data_) throws MarshalException {
    // DOM-built instances do not pass through validateIncludes; buildTimeStampInput checks for an
    // empty list itself.
    super(data_);
    
    if (context_ == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    // Unmarshal the element
    unmarshal(context_);

  }
  
  /**
   * Static because it runs inside the super(...) argument, before the instance exists. Rejects a
   * null or empty list and any Include whose referencedData is false, then returns the same list
   * unchanged.
   */
  private static List validateIncludes(List includes) {
    if (includes == null || includes.isEmpty()) {
      throw new IllegalArgumentException(explicitIncludeMessage);
    }
    
    Iterator includesIt = includes.iterator();
    while (includesIt.hasNext()) {
      Include include = (Include)includesIt.next();
      
      if (!include.referencedData()) {
        throw new IllegalArgumentException("Value of \"referencedData\" attribute must "
            + "be \"true\" in Includes of IndividualDataObjectsTimeStamp.");
      }
    }
    
    return includes;
  }

  /**
   * Creates an instance of IndividualDataObjectsTimeStampImpl from the API.
   * 
   * @param includes
   *          List of Include objects.
   * @param canonicalizationMethod
   *          Specifies the canonicalization algorithm to use.
   * @param idValue
   *          Optional identifier of this element.
   * @param encoding
   *          Optional identifier for the encoding mechanism used to produce the value of this
   *          object (i.e. encoded the time-stamp token).
   */
  public IndividualDataObjectsTimeStampImpl(final List includes, 
      final CanonicalizationMethodImpl canonicalizationMethod, final String idValue, 
      final String encoding) {
    // Validation runs before the superclass stores the list, so an invalid list never reaches it.
    super(validateIncludes(includes), canonicalizationMethod, idValue, encoding);
  }

  public String getLocalName() {
    return "IndividualDataObjectsTimeStamp";
  }
  
  
  /*
   * Builds the time-stamp input by concatenating the digest inputs of all includes.
   */
  InputStream buildTimeStampInput(final DOMCryptoContext context_)
      throws XMLSignatureException {
    // Checked again because instances built from DOM never went through validateIncludes.
    if (this.includes_.isEmpty()) {
      throw new XMLSignatureException(explicitIncludeMessage);
    }
    
    Vector digestInputStreams = new Vector();
    
    Iterator includeIt = this.includes_.iterator();
    while (includeIt.hasNext()) {
      // Each entry must be an IncludeImpl; any other Include implementation causes a
      // ClassCastException.
      IncludeImpl include = (IncludeImpl)includeIt.next();
      
      try {
        // digest input of the referenced ds:Reference
        InputStream inputStream = include.dereferenceDigest(context_);
        // A null stream means referencedData is not true; such an include adds nothing to the
        // time-stamp input.
        if (inputStream != null) {
          digestInputStreams.add(inputStream);
        }        
      } catch (NoSuchAlgorithmException e) {
        throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
      } catch (URIReferenceException e) {
        throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
      } catch (TransformException e) {
        throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
      }
    }
   
    // Streams are read back to back in include order. Includes A then B give A's digest input
    // followed directly by B's, with no separator.
    return new SequenceInputStream(digestInputStreams.elements());
  }
  
}
