/*
 * ObjectIdentifier named SPDocSpecification, the first part of a SignaturePolicyStore.
 */
package iaik.xml.crypto.xades;

public interface SPDocSpecification extends ObjectIdentifier {

	public static final String LOCAL_NAME = "SPDocSpecification";

}
