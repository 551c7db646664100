package iaik.xml.crypto.xades;

import javax.xml.crypto.URIReference;
import javax.xml.crypto.XMLStructure;

/**
 * Signed data-object property xades:DataObjectFormat (Description, ObjectIdentifier, MimeType, Encoding, ObjectReference to a ds:Reference).
 */
public interface DataObjectFormat extends XMLStructure {

	public String getDescription();

	public ObjectIdentifier getObjectIdentifier();

	public String getMIMEType();

	public String getEncoding();

	/**
	 * The URI points to one ds:Reference of the same signature.
	 */
	public URIReference getObjectReference();

}
