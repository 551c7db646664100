package iaik.xml.crypto.xades.timestamp.impl;

import iaik.xml.crypto.xades.timestamp.TimeStampToken;

/**
 * Abstract base of the {@link TimeStampToken} implementations.
 */
public abstract class TimeStampTokenImpl implements TimeStampToken {

	/**
	 * Creates a new instance.
	 */
	public TimeStampTokenImpl() {
	}

}
