package iaik.xml.crypto.xades;

import java.security.cert.X509CRL;

/**
 * API of xades:EncapsulatedCRLValue (base64 DER CRL).
 */
public interface EncapsulatedCRLValue extends EncapsulatedPKIData {

	/**
	 * The CRL parsed from the base64 DER content of the element.
	 */
	public X509CRL getCRL();

}
