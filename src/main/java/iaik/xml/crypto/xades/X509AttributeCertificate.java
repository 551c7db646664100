/*
 * Encapsulated PKI data holding raw attribute certificate bytes, built by
 * newX509AttributeCertificate with id and encoding.
 */
package iaik.xml.crypto.xades;

public interface X509AttributeCertificate extends EncapsulatedPKIData {

	public static final String LOCAL_NAME = "X509AttributeCertificate";

	public byte[] getAttributeCertificate();
	
	
	
}
