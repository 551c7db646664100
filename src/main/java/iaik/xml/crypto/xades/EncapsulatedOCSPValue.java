package iaik.xml.crypto.xades;

/**
 * API of xades:EncapsulatedOCSPValue (base64 DER OCSPResponse).
 */
public interface EncapsulatedOCSPValue extends EncapsulatedPKIData {

	/**
	 * The DER bytes of the OCSPResponse, left unparsed here.
	 */
	public byte[] getOCSPResponse();

}
