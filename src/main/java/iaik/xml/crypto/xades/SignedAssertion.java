/*
 * Wraps an untyped content list; SignerRoleV2 collects these through getSignedAssertions.
 */
package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

public interface SignedAssertion extends XMLStructure {

	public static final String LOCAL_NAME = "SignedAssertion";
	
	
	public List getContent();

	
}
