package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of the xades:QualifyingProperties container (SignedProperties, UnsignedProperties, Target, Id) carried in a ds:Object of a XAdES signature.
 */
public interface QualifyingProperties extends XMLStructure {

	public SignedProperties getSignedProperties();

	public UnsignedProperties getUnsignedProperties();

	/**
	 * The URI of the ds:Signature, such as "#Signature-1", matching its Id.
	 */
	public String getTarget();

	public String getId();

}
