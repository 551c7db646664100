package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:ResponderID (ByName RFC 2253 DN or ByKey SHA-1 key hash).
 */
public interface ResponderID extends XMLStructure {

	/**
	 * ResponderID holds either ByName or ByKey, one of the two.
	 */
	public String byName();

	public byte[] byKey();

}
