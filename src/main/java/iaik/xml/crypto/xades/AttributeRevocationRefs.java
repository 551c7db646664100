package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades:AttributeRevocationRefs (revocation refs for attribute certificates).
 */
public interface AttributeRevocationRefs extends XMLStructure {

}
