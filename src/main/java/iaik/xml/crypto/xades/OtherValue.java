package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:OtherValue (AnyType content).
 */
public interface OtherValue extends XMLStructure {

}
