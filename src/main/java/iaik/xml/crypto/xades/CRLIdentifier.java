package iaik.xml.crypto.xades;

import java.math.BigInteger;
import java.util.Date;
import javax.xml.crypto.XMLStructure;

/**
 * API of xades:CRLIdentifier (Issuer, IssueTime, Number, URI).
 */
public interface CRLIdentifier extends XMLStructure {

	public String getIssuer();

	/**
	 * The IssueTime of the identified CRL, as a Date.
	 */
	public Date getIssuerTime();

	/**
	 * The CRL number as BigInteger, since it can exceed long.
	 */
	public BigInteger getNumber();

	public String getURI();

}
