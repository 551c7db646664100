/*
 * Names a CertIDListV2Type SigningCertificateV2; newSigningCertificateV2 builds it from a list.
 */
package iaik.xml.crypto.xades;

public interface SigningCertificateV2 extends CertIDListV2Type {

	public static final String LOCAL_NAME = "SigningCertificateV2"; 
	
}
