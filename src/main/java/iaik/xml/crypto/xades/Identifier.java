package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:Identifier (URI with optional Qualifier OIDAsURI/OIDAsURN).
 */
public interface Identifier extends XMLStructure {

	public String getURI();

	/**
	 * Compare the result with the Qualifier constants using ==.
	 */
	public Identifier.Qualifier getQualifier();

	/**
	 * The values of the Qualifier attribute: OIDAsURI and OIDAsURN.
	 */
	public static final class Qualifier {

		/** Qualifier "OIDAsURI". */
		public static final Qualifier OID_AS_URI = new Qualifier();

		/** Qualifier "OIDAsURN". */
		public static final Qualifier OID_AS_URN = new Qualifier();

		/**
		 * A private constructor keeps the two constants the only instances, so identity comparison
		 * is sufficient.
		 */
		private Qualifier() {
		}
	}

}
