package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades141:AttributeCertificateRefsV2 (CertRefsV2 of attribute-authority certificates).
 */
public interface AttributeCertificateRefsV2 extends XMLStructure {

}
