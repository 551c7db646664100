/*
 * Time-stamp type named RefsOnlyTimeStampV2, adding nothing beyond XAdESTimeStamp.
 */
package iaik.xml.crypto.xades;

public interface RefsOnlyTimeStampV2 extends XAdESTimeStamp {

	public static final String LOCAL_NAME = "RefsOnlyTimeStampV2";

}
