package iaik.xml.crypto.xades;

import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * Common API of all XAdES time-stamp properties (xades:XAdESTimeStampType): canonicalization method, Include list, the embedded time-stamp token and validation of the token's message imprint against the recomputed input.
 */
public interface XAdESTimeStamp extends XMLStructure {

	/**
	 * True if the token's message imprint matches a digest recomputed from the signature's current
	 * content, so later changes to covered elements invalidate it.
	 */
	public boolean validate(XMLCryptoContext context) throws XMLSignatureException;

	public TimeStampToken getTimeStampToken();

	public CanonicalizationMethod getCanonicalizationMethod() throws NoSuchAlgorithmException;

	public List getIncludes();

	public String getId();

	public String getTokenId();

	/**
	 * The canonicalized bytes that the time-stamp covers.
	 */
	public InputStream getTimeStampInputStream();

}
