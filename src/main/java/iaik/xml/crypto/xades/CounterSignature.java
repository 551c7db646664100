package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignature;

/**
 * Unsigned signature property xades:CounterSignature (an enveloped ds:Signature over this signature's SignatureValue).
 */
public interface CounterSignature extends XMLStructure {

	/**
	 * The nested ds:Signature, which covers this signature's SignatureValue.
	 */
	public XMLSignature getSignature();

	public String getId();

}
