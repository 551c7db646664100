package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:Include (URI of a ds:Reference covered by a time-stamp, referencedData flag).
 */
public interface Include extends XMLStructure {

	public String getURI();

	/**
	 * The referencedData attribute of this xades:Include element.
	 */
	public boolean referencedData();

}
