/*
 * Groups one DigestMethod with a list of recomputed digest values; it does not extend
 * XMLStructure.
 */
package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.dsig.DigestMethod;

public interface RenewedDigests  {

	public static final String LOCAL_NAME = "RenewedDigests";

	DigestMethod getDigestMethod();

	public List getRecomputedDigestValues();
	
}
