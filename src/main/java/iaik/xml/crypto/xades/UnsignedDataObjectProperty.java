package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:UnsignedDataObjectProperty (xades:AnyType content).
 */
public interface UnsignedDataObjectProperty extends XMLStructure {

}
