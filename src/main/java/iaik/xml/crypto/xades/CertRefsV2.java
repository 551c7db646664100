package iaik.xml.crypto.xades;

/**
 * API of xades141:CertRefsV2 (list of CertIDV2 inside CompleteCertificateRefsV2 / AttributeCertificateRefsV2).
 */
public interface CertRefsV2 extends CertIDListV2Type {

}
