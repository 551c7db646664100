package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.SignatureTimeStamp;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element SignatureTimeStamp: a time-stamp over the canonicalized
 * ds:SignatureValue element.
 */
public class SignatureTimeStampImpl extends XAdESTimeStampImpl implements SignatureTimeStamp {

  /**
   * Constructor. Unmarshal the XAdES element SignatureTimeStamp in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element SignatureTimeStamp.
   * @throws MarshalException If the unmarshalling fails.
   */
  public SignatureTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The call to super must come first in Java, so context is checked only after super(node).
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Constructor. Instantiates the XAdES element SignatureTimeStamp.
   * 
   * @param includes This time-stamp's includes or <code>null</code>.
   * @param canonicalizationMethod This time-stamp's canonicalization method or <code>null</code>.
   * @param id This time-stamp's Id or <code>null</code>.
   * @param tokenId The Id of the time-stamp token or <code>null</code>.
   */
  public SignatureTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod,
      String id, String tokenId) {
    // Null arguments are handed to the base class unchanged.
    super(includes, canonicalizationMethod, id, tokenId);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "SignatureTimeStamp";
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl#isSignatureValueIncluded()
   */
  boolean isSignatureValueIncluded() {
    // Returning true marks ds:SignatureValue as part of the time-stamped data. That is what sets
    // this element apart from other XAdES time-stamps.
    return true;
  }
}
