package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:OCSPRef (OCSPIdentifier + DigestAlgAndValue of an OCSP response).
 */
public interface OCSPRef extends XMLStructure {

}
