package iaik.xml.crypto.xades.timestamp;

/**
 * An RFC 3161 (TSP) time-stamp token.
 */
public interface TSPTimeStampToken extends TimeStampToken {

	/** Returns the DER encoding of the token. */
	public byte[] getDEREncoded() throws TimeStampTokenException;

}
