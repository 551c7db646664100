package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Common API of xades:EncapsulatedPKIDataType elements (base64 PKI object with Id and Encoding attributes).
 */
public interface EncapsulatedPKIData extends XMLStructure {

	/**
	 * The value of the Encoding attribute of the element.
	 */
	public String getEncoding();

	public String getId();

}
