package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * Signed signature property xades:SigningCertificate (list of xades:Cert = CertID).
 */
public interface SigningCertificate extends XMLStructure {

	/**
	 * Raw List of CertID entries, the xades:Cert elements.
	 */
	public List getCertIDs();

}
