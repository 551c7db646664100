package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Signature policy qualifier xades:SPURI (URI where the policy document can be fetched).
 */
public interface SPURI extends XMLStructure {

	/**
	 * The URI from which the policy document can be fetched.
	 */
	public String getURI();

}
