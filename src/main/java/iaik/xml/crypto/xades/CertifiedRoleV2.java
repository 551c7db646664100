/*
 * Gives a certified role as either an X.509 attribute certificate or another kind of attribute
 * certificate.
 */
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:CertifiedRoleV2 (X509AttributeCertificate or OtherAttributeCertificate).
 */
public interface CertifiedRoleV2 extends XMLStructure {

	/**
	 * Paired with the other-certificate getter below.
	 */
	public X509AttributeCertificate getX509AttributeCertificate();

	public OtherAttributeCertificate getOtherAttributeCertificate();

}
