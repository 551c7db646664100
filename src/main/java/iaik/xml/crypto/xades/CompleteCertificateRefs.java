package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Unsigned signature property xades:CompleteCertificateRefs (XAdES-C: CertRefs of the certification path).
 */
public interface CompleteCertificateRefs extends XMLStructure {

}
