package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades:AttributeCertificateRefs (CertRefs of attribute-authority certificates).
 */
public interface AttributeCertificateRefs extends XMLStructure {

}
