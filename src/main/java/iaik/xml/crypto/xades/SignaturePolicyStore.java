/*
 * Exposes an SPDocSpecification, a local URI, policy document bytes and an id; the factory builds
 * it from a local URI, a byte array or an InputStream, and the LOCAL_NAME_ constants name its
 * child elements.
 */
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

public interface SignaturePolicyStore extends XMLStructure {

	public static final String LOCAL_NAME = "SignaturePolicyStore";
	
	
	public static final String LOCAL_NAME_SPDOC_SPECIFICATION = "SPDocSpecification";

	public static final String LOCAL_NAME_SIGNATURE_POLICY_DOCUMENT = "SignaturePolicyDocument";

	public static final String LOCAL_NAME_SIG_POLDOC_LOCALURI = "SigPolDocLocalURI";
	
	public SPDocSpecification getSpDocSpecification();
	
	public String getSigPolDocLocalURI();
	
	public byte[] getSignaturePolicyDocument();
	
	public String getId();
	
}
