package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.DigestMethod;

/**
 * API of xades:DigestAlgAndValueType (ds:DigestMethod + ds:DigestValue), used by CertDigest, SigPolicyHash, CRLRef, OCSPRef.
 */
public interface DigestAlgAndValue extends XMLStructure {

	public DigestMethod getDigestMethod();

	/**
	 * Raw digest bytes, compared byte-wise with a freshly computed digest.
	 */
	public byte[] getDigestValue();

}
