package iaik.xml.crypto.xades;

import java.security.cert.X509Certificate;

/**
 * API of xades:EncapsulatedX509Certificate (base64 DER certificate).
 */
public interface EncapsulatedX509Certificate extends EncapsulatedPKIData {

	/**
	 * The certificate parsed from the base64 DER content of the element.
	 */
	public X509Certificate getX509Certificate();

}
