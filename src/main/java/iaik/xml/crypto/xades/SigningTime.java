package iaik.xml.crypto.xades;

import java.util.Date;
import javax.xml.crypto.XMLStructure;

/**
 * Signed signature property xades:SigningTime (claimed signing time).
 */
public interface SigningTime extends XMLStructure {

	/**
	 * The time claimed by the signer, unlike a time-stamp token's time.
	 */
	public Date getDate();

}
