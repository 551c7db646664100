package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades141:TimeStampValidationData (CertificateValues/RevocationValues needed to validate one time-stamp, referenced by URI).
 */
public interface TimeStampValidationData extends XMLStructure {

	public String getId();

	/**
	 * Refers to the time-stamp whose validation data this element carries.
	 */
	public String getURI();

	public CertificateValues getCertificateValues();

	public RevocationValues getRevocationValues();

}
