/*
 * Pairs an integer order with digest bytes, as built by newRecomputedDigestValue.
 */
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

public interface RecomputedDigestValue extends XMLStructure {

	public static final String LOCAL_NAME = "RecomputedDigestValue";

	public int getOrder();

	public byte[] getDigestValue();

}
