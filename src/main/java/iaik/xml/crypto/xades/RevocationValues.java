package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades:RevocationValues (CRLValues, OCSPValues, OtherValues), XAdES-XL.
 */
public interface RevocationValues extends XMLStructure {

	/**
	 * Each of these three lists is raw; callers cast its elements.
	 */
	public List getCRLValues();

	public List getOCSPValues();

	public List getOtherValues();

}
