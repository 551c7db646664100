package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Signed signature property xades:SignaturePolicyIdentifier (explicit SignaturePolicyId or SignaturePolicyImplied).
 */
public interface SignaturePolicyIdentifier extends XMLStructure {

	/**
	 * True for SignaturePolicyImplied, as opposed to an explicit SignaturePolicyId.
	 */
	public boolean isImplied();

	public SignaturePolicyId getSignaturePolicyId();

}
