// Stand-in for IAIK-CMS iaik.cms.CMSException: checked CMS exception.
package iaik.cms;

public class CMSException extends Exception {
    public CMSException(String message) { super(message); }
}
