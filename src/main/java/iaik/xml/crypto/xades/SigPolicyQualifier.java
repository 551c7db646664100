package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * API of xades:SigPolicyQualifier (AnyType content: SPURI, SPUserNotice, ...).
 */
public interface SigPolicyQualifier extends XMLStructure {

	/**
	 * Raw List that can hold SPURI, SPUserNotice or other content.
	 */
	public List getContent();

}
