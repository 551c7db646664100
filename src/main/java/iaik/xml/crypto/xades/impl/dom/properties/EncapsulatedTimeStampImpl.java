package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.timestamp.TSPTimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of <code>EncapsulatedTimeStamp</code> type. Please refer to
 * EncapsulatedPKIDataType for relevant information.
 */
public class EncapsulatedTimeStampImpl extends EncapsulatedPKIDataType {

  /**
   * Value of encapsulated time stamp token.
   */
  private TSPTimeStampToken timeStampToken;

  /**
   * Creates an instance of EncapsulatedTimeStampImpl from the DOM interface.
   * 
   * @param context_
   *          An DOM-specific implementation of XMLCryptoContext.
   * @param data_
   *          The corresponding DOM Element.
   * @throws MarshalException
   *           in case of a parsing error
   */
  public EncapsulatedTimeStampImpl(final DOMCryptoContext context_,
      final Node data_) throws MarshalException {
    super(data_);

    if (context_ == null) {
      throw new NullPointerException("Argument 'context' must not be null.");
    }

    // Unmarshal the element
    unmarshal(context_);

    // setEncodedPKIValue either sets the token or throws, so null here means no content was
    // decoded. Every DOM-built instance therefore holds a token.
    if (this.timeStampToken == null) {
      throw new MarshalException("The content of element '" + data_ + "' is not complete.");
    }
  }

  /**
   * Creates an instance of EncapsulatedTimeStampImpl from the API.
   * 
   * @param timeStampToken
   *          Encapsulated time-stamp token.
   * @param idValue
   *          Optional identifier of this element.
   * @param encoding
   *          Optional identifier for the encoding mechanism used to produce the value of this
   *          object (i.e. encoded the time-stamp token).
   */
  public EncapsulatedTimeStampImpl(final TSPTimeStampToken timeStampToken,
      final String idValue, final String encoding) {
    super(idValue, encoding);

    // Rejected early so getEncodedPKIValue can always use the token.
    if (timeStampToken == null) {
      throw new NullPointerException("Argument 'timeStampToken' must not be null");
    }
    
    this.timeStampToken = timeStampToken;
  }

  /**
   * Only null and the DER URI are accepted when encoding; any other URI, BER included, fails with
   * MarshalException.
   */
  protected InputStream getEncodedPKIValue(String encoding) throws MarshalException {

    // only DER supported for now
    if (encoding != null
        && !encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")) {
      throw new MarshalException("Failed to encode time-stamp token, encoding mechanism '"
          + encoding + "' is not supported");
    }
    
    try {
      // Records DER as the encoding as a side effect, so getEncoding reports DER after encoding
      // even when the caller gave none.
      this.encoding_ = "http://uri.etsi.org/01903/v1.2.2#DER";
      return new ByteArrayInputStream(this.timeStampToken.getDEREncoded());
    } catch (TimeStampTokenException e) {
      throw new MarshalException("Failed to encode time-stamp token, " + e.getMessage(), e);
    }
  }
  
  /**
   * Decoding accepts null, DER and BER. The bytes are parsed the same way whichever of these was
   * named.
   */
  protected void setEncodedPKIValue(final InputStream res, final String encoding)
      throws MarshalException {

    // only DER and BER supported for now
    if (encoding != null
        && !encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER") 
        && !encoding.equals("http://uri.etsi.org/01903/v1.2.2#BER")) {
      throw new MarshalException("Failed to decode time-stamp token, encoding mechanism '"
          + encoding + "' is not supported");
    }
    
    ByteArrayOutputStream timeStampOutputStream = new ByteArrayOutputStream();
    
    try {
      byte buff[] = new byte[4096];
      int read;

      // Reads to the end of the stream in 4096-byte chunks; a 10000-byte token takes reads of
      // 4096, 4096 and 1808 bytes.
      while ((read = res.read(buff)) != -1) {
        timeStampOutputStream.write(buff, 0, read);
      }
      timeStampOutputStream.flush();

      // The token is built only after the whole stream has been collected.
      this.timeStampToken = new TSPTimeStampTokenImpl(timeStampOutputStream.toByteArray());
      
    } catch (IOException e) {
      throw new MarshalException("Failed to decode time-stamp token, " + e.getMessage(), e);
    } catch (TimeStampTokenException e) {
      throw new MarshalException("Failed to decode time-stamp token, " + e.getMessage(), e);
    }
  }
  
  public String getLocalName() {
    return "EncapsulatedTimeStamp";
  }

  public TimeStampToken getTimeStampToken() {
    return this.timeStampToken;
  }

}
