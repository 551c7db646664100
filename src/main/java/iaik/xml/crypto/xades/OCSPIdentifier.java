package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:OCSPIdentifier (ResponderID + ProducedAt, URI).
 */
public interface OCSPIdentifier extends XMLStructure {

}
