package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades:AttributeRevocationValues (revocation values for attribute certificates).
 */
public interface AttributeRevocationValues extends XMLStructure {

	/**
	 * Raw List of CRL values, and callers cast each element.
	 */
	public List getCRLValues();

	public List getOCSPValues();

}
