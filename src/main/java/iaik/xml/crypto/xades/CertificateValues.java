package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades:CertificateValues (EncapsulatedX509Certificate / OtherCertificate list), XAdES-XL.
 */
public interface CertificateValues extends XMLStructure {

	/**
	 * May hold both EncapsulatedX509Certificate and OtherCertificate entries, as a raw List.
	 */
	public List getCertificates();

}
