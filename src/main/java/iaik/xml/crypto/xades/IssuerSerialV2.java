package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:IssuerSerialV2 (base64 DER IssuerSerial of RFC 5035).
 */
public interface IssuerSerialV2 extends XMLStructure {

}
