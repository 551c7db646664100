package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * Common API of lists of xades:CertV2 (CertIDV2), used by SigningCertificateV2 and CertRefsV2.
 */
public interface CertIDListV2Type extends XMLStructure {

	/**
	 * Raw List of CertIDV2 entries, for example a singletonList in the example.
	 */
	public List getCertIDs();

}
