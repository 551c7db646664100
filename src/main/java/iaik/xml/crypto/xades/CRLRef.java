/*
 * Holds a reference to a CRL: its identifying data plus a digest, and checks a given CRL against
 * that digest.
 */
package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * API of xades:CRLRef (DigestAlgAndValue of a CRL + CRLIdentifier).
 */
public interface CRLRef extends XMLStructure {

	public CRLIdentifier getCRLIdentifier();

	public DigestAlgAndValue getDigestAlgAndValue();

	/**
	 * The C form passes the CRL's encoded bytes as data; there, a false result or an exception
	 * counts as no match.
	 */
	public boolean validate(XMLCryptoContext context, Data data) throws XMLSignatureException;

}
