package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:OtherCertificate (AnyType content).
 */
public interface OtherCertificate extends XMLStructure {

}
