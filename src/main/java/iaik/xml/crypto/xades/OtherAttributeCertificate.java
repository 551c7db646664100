package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:OtherAttributeCertificate (AnyType content).
 */
public interface OtherAttributeCertificate extends XMLStructure {

}
