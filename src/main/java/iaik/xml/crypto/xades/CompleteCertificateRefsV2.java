package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades141:CompleteCertificateRefsV2 (CertRefsV2 of the certification path).
 */
public interface CompleteCertificateRefsV2 extends XMLStructure {

}
