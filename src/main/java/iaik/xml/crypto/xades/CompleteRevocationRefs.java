package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades:CompleteRevocationRefs (CRLRefs, OCSPRefs, OtherRefs).
 */
public interface CompleteRevocationRefs extends XMLStructure {

}
