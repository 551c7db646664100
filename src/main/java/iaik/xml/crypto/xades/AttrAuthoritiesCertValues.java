package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades:AttrAuthoritiesCertValues (certificates of attribute authorities).
 */
public interface AttrAuthoritiesCertValues extends XMLStructure {

	/**
	 * Raw List, so callers cast each certificate entry themselves.
	 */
	public List getCertificates();

}
