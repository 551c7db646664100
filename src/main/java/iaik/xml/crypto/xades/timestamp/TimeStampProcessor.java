package iaik.xml.crypto.xades.timestamp;

import javax.xml.crypto.OctetStreamData;

/**
 * Gets time-stamp tokens. Put into a context under its class name.
 */
public interface TimeStampProcessor {

	/** Returns a time-stamp token over the given time-stamp input. */
	public TimeStampToken timeStamp(OctetStreamData input) throws TimeStampException;

}
