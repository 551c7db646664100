package iaik.xml.crypto.xades;

/**
 * API of xades:CertifiedRole (encapsulated DER attribute certificate).
 */
public interface CertifiedRole extends EncapsulatedPKIData {

	/**
	 * The attribute certificate as DER bytes, not a parsed object.
	 */
	public byte[] getAttributeCertificate();

}
