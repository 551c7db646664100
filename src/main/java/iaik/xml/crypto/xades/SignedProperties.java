/*
 * Groups the signed properties: those about the signature and those about the signed data objects.
 */
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:SignedProperties (SignedSignatureProperties + SignedDataObjectProperties, Id).
 */
public interface SignedProperties extends XMLStructure {

	/**
	 * Holds the SigningTime and SigningCertificateV2 in the example.
	 */
	public SignedSignatureProperties getSignedSignatureProperties();

	public SignedDataObjectProperties getSignedDataObjectProperties();

}
