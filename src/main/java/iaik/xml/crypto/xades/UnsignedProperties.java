package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:UnsignedProperties (UnsignedSignatureProperties + UnsignedDataObjectProperties, Id).
 */
public interface UnsignedProperties extends XMLStructure {

	/**
	 * C treats a null anywhere along this chain as absent properties.
	 */
	public UnsignedSignatureProperties getUnsignedSignatureProperties();

}
