package iaik.xml.crypto.xades.timestamp;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.crypto.OctetStreamData;

/**
 * A time-stamp token, independent of the time-stamping mechanism.
 */
public interface TimeStampToken {

	/** Returns the time the token was created at. */
	public Date getTime();

	/** Returns the name of the time-stamp authority. */
	public String getTSAIdentifier();

	/** Returns the certificate of the time-stamp authority, if the token carries it. */
	public X509Certificate getTSACertificate();

	/** Returns the serial number of the token. */
	public BigInteger getSerialNumber();

	/** Returns the accuracy of the time in milliseconds. */
	public long getAccuracy();

	/** Verifies the signature of the token with the given certificate. */
	public boolean validateSignature(X509Certificate certificate) throws TimeStampTokenException;

	/** Checks that the token's message imprint is the hash of the given data. */
	public boolean validateHashValue(OctetStreamData data) throws TimeStampTokenException;

}
