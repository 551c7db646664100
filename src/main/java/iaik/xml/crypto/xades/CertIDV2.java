package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * API of xades:CertV2 (CertIDTypeV2): CertDigest plus optional IssuerSerialV2 and URI.
 */
public interface CertIDV2 extends XMLStructure {

	public IssuerSerialV2 getIssuerSerialV2();

	public DigestAlgAndValue getCertDigest();

	public String getURI();

	/**
	 * C.findCertificateBy passes each candidate's DER encoding. An exception there counts as a
	 * mismatch.
	 */
	public boolean validate(XMLCryptoContext context, Data data) throws XMLSignatureException;

}
