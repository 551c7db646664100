// Stand-in for IAIK-CMS iaik.cms.CMSParsingException: an undecodable CMS structure.
package iaik.cms;

public class CMSParsingException extends CMSException {
    public CMSParsingException(String message) { super(message); }
}
