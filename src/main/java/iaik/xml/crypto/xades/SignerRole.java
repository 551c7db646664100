package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * Signed signature property xades:SignerRole (ClaimedRoles, CertifiedRoles).
 */
public interface SignerRole extends XMLStructure {

	public List getClaimedRoles();

	public List getCertifiedRoles();

}
