package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * API of xades:Cert (CertIDType): digest of a certificate (CertDigest), IssuerSerial and optional URI.
 */
public interface CertID extends XMLStructure {

	public IssuerSerial getIssuerSerial();

	public DigestAlgAndValue getCertDigest();

	public String getURI();

	/**
	 * True if the given data, a certificate's DER bytes in C, matches CertDigest.
	 */
	public boolean validate(XMLCryptoContext context, Data data) throws XMLSignatureException;

}
