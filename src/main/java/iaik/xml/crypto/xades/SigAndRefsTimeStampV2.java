/*
 * Time-stamp type named SigAndRefsTimeStampV2, adding nothing beyond XAdESTimeStamp.
 */
package iaik.xml.crypto.xades;

public interface SigAndRefsTimeStampV2 extends XAdESTimeStamp {

	public static final String LOCAL_NAME = "SigAndRefsTimeStampV2";

}
