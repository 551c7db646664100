package iaik.xml.crypto.xades.timestamp;

/**
 * Thrown when a time-stamp token cannot be parsed, encoded or validated.
 */
public class TimeStampTokenException extends Exception {

	/**
	 * The only constructor, so a cause must always be passed, even if null.
	 */
	public TimeStampTokenException(String message, Throwable cause) {
		super(message, cause);
	}

}
