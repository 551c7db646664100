package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:OtherRef (AnyType content).
 */
public interface OtherRef extends XMLStructure {

}
