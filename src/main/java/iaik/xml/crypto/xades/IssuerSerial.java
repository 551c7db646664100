package iaik.xml.crypto.xades;

import java.math.BigInteger;
import javax.xml.crypto.XMLStructure;

/**
 * API of xades:IssuerSerial (ds:X509IssuerName RFC 2253 string + serial number).
 */
public interface IssuerSerial extends XMLStructure {

	/**
	 * The issuer name as an RFC 2253 string.
	 */
	public String getIssuerName();

	public BigInteger getSerialNumber();

}
