package iaik.xml.crypto.xades.timestamp;

/**
 * Thrown when a time-stamp cannot be obtained.
 */
public class TimeStampException extends Exception {

	public TimeStampException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause for callers that inspect it.
	 */
	public TimeStampException(String message, Throwable cause) {
		super(message, cause);
	}

}
