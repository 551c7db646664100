package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:ClaimedRole (AnyType content).
 */
public interface ClaimedRole extends XMLStructure {

}
