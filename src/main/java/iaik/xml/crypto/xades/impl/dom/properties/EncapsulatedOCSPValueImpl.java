package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * An implementation of the {@link EncapsulatedOCSPValue} interface.
 * This class captures many details of the <code>EncapsulatedOCSPValue</code> element and holds them as internal state.
 * An instance of this class represents an <code>EncapsulatedOCSPValue</code> with a marshalled OCSP response.
 * 
 */
public class EncapsulatedOCSPValueImpl extends EncapsulatedPKIDataType implements EncapsulatedOCSPValue  {

	/**
	 * The encapsulated OCSP response.
	 */
	private OCSPResponse response;	

	/**
	 * Unmarshals a <CODE>EncapsulatedOCSPValue</CODE> element.
	 * To parse the contained encoded OCSP response all needed information is provided
	 * by the given document.
	 * @param context the XML signature context to be used.
	 * @param node	the <CODE>EncapsulatedOCSPValue</CODE> element to unmarshal
	 * @throws NullPointerException if parameters are NULL.
	 * @throws MarshalException	 if unmarshalling fails for some reasons, such as OCSP response
	 * cannot be decoded properly or if the <CODE>EncapsulatedOCSPValue</CODE> is empty.
	 */
	public EncapsulatedOCSPValueImpl(DOMCryptoContext context, Node node) throws MarshalException {

		super(node);
		if (context == null) {
			throw new NullPointerException("Argument 'context' must not be null");
		}

		// Rejected unless decoding set response.
		unmarshal(context);
		if (this.response == null) {
			throw new MarshalException("The content of element '" + node + "' is not complete.");
		}
	}


	/**
	 * Creates a <CODE>EncapsulatedOCSPValue</CODE> element with the given OCSP response.
	 *
	 * @param response the OCSP response to encapsulate.
	 * @param id the optional Id attribute for this {@link EncapsulatedOCSPValue} object.
	 * @param encoding the optional URI identifying the encoding mechanism used to encode the response.
	 *                 If this parameter is set to null, the default encoding will be used (DER).
	 * @throws NullPointerException if parameter <CODE>response</CODE> is <CODE>null</CODE>.
	 */
	public EncapsulatedOCSPValueImpl(OCSPResponse response, String id, String encoding) {
		// The superclass takes id and encoding first, and the null check follows.
		super(id, encoding);
		if (response == null) {
			throw new NullPointerException("Argument 'response' must not be null");
		}
		this.response = response;
	}

	/**
	 * Returns an ByteArrayInputStream of the encoded OCSP response.
	 * If the given encoding URI is not supported a MarshalException is
	 * thrown.
	 * @param encodingURI the encoding URI of the EncapsulatedOCSP element.
	 * @return an ByteArrayInputStream containing the encoded
	 * PKI data.
	 * @throws MarshalException if an encoding error occurs.
	 */
	protected InputStream getEncodedPKIValue(String encodingURI) throws MarshalException {

		// Only DER, or no encoding URI, is produced. Any exception from getEncoded, checked or
		// unchecked, is wrapped in a MarshalException.
		if (encodingURI == null || encodingURI.equals("http://uri.etsi.org/01903/v1.2.2#DER")) {
			try {
				return new ByteArrayInputStream(this.response.getEncoded());
			} catch (Exception ex) {
				throw new MarshalException("Failed to encode OCSP response, " + ex.getMessage(), ex);
			}
		}
		else {
			throw new MarshalException("Failed to encode OCSP response, " + "encoding mechanism '" + encodingURI + "' is not supported");
		}
	}


	/**
	 * Decodes the given data and sets it as OCSP response property of the {@link EncapsulatedOCSPValue}.
	 * If the given encoding URI is not supported a MarshalException is
	 * thrown.
	 * @param encodedPKIDataStream the encoded OCSP response to decode.
	 * @param encodingURI the encoding URI of the EncapsulatedOCSP element.
	 * @throws MarshalException if an decoding error or an invalid OCSP response occurs.
	 */
	protected void setEncodedPKIValue(InputStream encodedPKIDataStream, String encodingURI) throws MarshalException {
		// DER, BER and a null encoding URI share one decoder. Any other URI is refused.
		if (encodingURI == null || (encodingURI.equals("http://uri.etsi.org/01903/v1.2.2#DER") || encodingURI.equals("http://uri.etsi.org/01903/v1.2.2#BER"))) {
			try {
				// The response is parsed straight from the stream. An unknown response type and
				// read errors both become a MarshalException.
				this.response = new OCSPResponse(encodedPKIDataStream);
			} catch (UnknownResponseException e) {
				throw new MarshalException("Failed to decode OCSP response, " + e.getMessage(), e);
			} catch (IOException e) {
				throw new MarshalException("Failed to decode OCSP response, " + e.getMessage(), e);
			}

		}
		else {
			throw new MarshalException("Failed to decode OCSP response, " + "encoding mechanism '" + encodingURI + "' is not supported");
		}
	}

	public String getLocalName() {
		return "EncapsulatedOCSPValue";
	}


	/**
	 * Callers get the encoded bytes, not the OCSPResponse object.
	 */
	public byte[] getOCSPResponse() {
		return this.response.getEncoded();
	}
}
