/*
 * Holds three untyped lists: claimed roles, certified roles and signed assertions, in
 * newSignerRoleV2's parameter order.
 */
package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

public interface SignerRoleV2 extends XMLStructure {

	public static final String LOCAL_NAME = "SignerRoleV2";
	
	
	public List getClaimedRoles();
	
	public List getCertifiedRoles();

	public List getSignedAssertions();
	
	
}
