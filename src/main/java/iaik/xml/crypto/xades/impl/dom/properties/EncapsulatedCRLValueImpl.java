package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.EncapsulatedCRLValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * An implementation of the {@link EncapsulatedCRLValue} interface.
 * This class captures many details of the <code>EncapsulatedCRLValue</code> element and holds them as internal state.
 * An instance of this class represents an <code>EncapsulatedCRLValue</code> with a marshalled CRL.
 * 
 */
public class EncapsulatedCRLValueImpl extends EncapsulatedPKIDataType implements EncapsulatedCRLValue {

	/**
	 * The encapsulated CRL.
	 */
	private X509CRL crl;

	/**
	 * Unmarshals a <CODE>EncapsulatedCRLValue</CODE> element.
	 * To parse the contained encoded CRL all needed information is provided
	 * by the given document.
	 * @param context the XML signature context to be used.
	 * @param node	the <CODE>EncapsulatedCRLValue</CODE> element to unmarshal
	 * @throws NullPointerException if parameters are NULL.
	 * @throws MarshalException	 if unmarshalling fails for some reasons, such as CRL
	 * cannot be decoded properly or if the <CODE>EncapsulatedCRL</CODE> is empty.
	 */
	public EncapsulatedCRLValueImpl(DOMCryptoContext context, Node node) throws MarshalException {

		super(node);
		if (context == null) {
			throw new NullPointerException("Argument 'context' must not be null");
		}

		// Rejected unless decoding set crl.
		unmarshal(context);
		if (this.crl == null) {
			throw new MarshalException("The content of element '" + node + "' is not complete.");
		}
	}

	/**
	 * Creates a <CODE>EncapsulatedCRLValue</CODE> element with the given CRL.
	 *
	 * @param crl the CRL to encapsulate.
	 * @param id the optional Id attribute for this {@link EncapsulatedCRLValue} object.
	 * @param encoding the optional URI identifying the encoding mechanism used to encode the CRL.
	 *                 If this parameter is set to null, the default encoding will be used (DER).
	 * @throws NullPointerException if parameter <CODE>crl</CODE> is null.
	 */
	public EncapsulatedCRLValueImpl(X509CRL crl, String id, String encoding) {
		// The superclass takes id and encoding first, and the null check follows.
		super(id, encoding);
		if (crl == null) {
			throw new NullPointerException("Argument 'crl' must not be null.");
		}

		this.crl = crl;
	}

	/**
	 * Returns an ByteArrayInputStream of the encoded CRL.
	 * If the given encoding URI is not supported a MarshalException is
	 * thrown.
	 * @param encodingURI the encoding URI of the EncapsulatedCRL element.
	 * @return an ByteArrayInputStream containing the encoded
	 * PKI data.
	 * @throws MarshalException if an encoding error occurs.
	 */
	protected InputStream getEncodedPKIValue(String encodingURI) throws MarshalException {
		// Only DER, or no encoding URI, is produced when marshalling, while decoding below also
		// accepts BER.
		if (encodingURI == null || encodingURI.equals("http://uri.etsi.org/01903/v1.2.2#DER")) {

			try {
				return new ByteArrayInputStream(this.crl.getEncoded());
			} catch (CRLException e) {
				throw new MarshalException("Failed to encode CRL, " + e.getMessage(), e);
			}
		}
		else {
			throw new MarshalException("Failed to encode CRL, " + "encoding mechanism '" + encodingURI + "' is not supported");
		}
	}

	/**
	 * Decodes the given data and sets it as CRL property of the {@link EncapsulatedCRLValue}.
	 * If the given encoding URI is not supported a MarshalException is
	 * thrown.
	 * @param encodedPKIDataStream the encoded CRL to decode.
	 * @param encodingURI the encoding URI of the EncapsulatedCRL element.
	 * @throws MarshalException if an decoding error or an invalid CRL occurs.
	 */
	protected void setEncodedPKIValue(InputStream encodedPKIDataStream, String encodingURI) throws MarshalException {
		// BER is accepted when reading because DER is a restricted form of BER. A null encoding
		// URI is read the same way.
		if (encodingURI == null || (encodingURI.equals("http://uri.etsi.org/01903/v1.2.2#DER") || encodingURI.equals("http://uri.etsi.org/01903/v1.2.2#BER"))) {
			try {
				// The whole stream is read into memory before parsing. Read errors and CRL errors
				// both become a MarshalException.
				this.crl = new iaik.x509.X509CRL(encodedPKIDataStream.readAllBytes());
			} catch (IOException e) {
				throw new MarshalException("Failed to decode CRL, " + e.getMessage(), e);
			} catch (CRLException e) {
				throw new MarshalException("Failed to decode CRL, " + e.getMessage(), e);
			}
		} 
		else {
			throw new MarshalException("Failed to decode CRL, " + "encoding mechanism '" + encodingURI + "' is not supported");
		}
	}
	
	public String getLocalName() {
		return "EncapsulatedCRLValue";
	}

	/**
	 * Returns the held object, not a copy.
	 */
	public X509CRL getCRL() {
		return this.crl;
	}
}
