package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:UnsignedDataObjectProperties (list of UnsignedDataObjectProperty).
 */
public interface UnsignedDataObjectProperties extends XMLStructure {

}
