package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * API of xades:NoticeRef (Organization + list of Integer notice numbers).
 */
public interface NoticeRef extends XMLStructure {

	public String getOrganization();

	/**
	 * Raw List whose elements are the Integer notice numbers.
	 */
	public List getNoticeNumbers();

}
