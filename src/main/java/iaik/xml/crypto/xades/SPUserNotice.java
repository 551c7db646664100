package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Signature policy qualifier xades:SPUserNotice (NoticeRef + ExplicitText).
 */
public interface SPUserNotice extends XMLStructure {

	public NoticeRef getNoticeRef();

	public String getExplicitText();

}
