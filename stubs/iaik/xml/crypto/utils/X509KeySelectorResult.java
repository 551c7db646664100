// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.utils.X509KeySelectorResult: a KeySelectorResult with the certificates and CRLs of ds:KeyInfo.
package iaik.xml.crypto.utils;

import java.util.List;
import javax.xml.crypto.KeySelectorResult;

/**
 * A key selector result that also holds the X.509 certificates and CRLs found in ds:KeyInfo.
 */
public interface X509KeySelectorResult extends KeySelectorResult {

    /**
     * Returns the certificates (java.security.cert.X509Certificate).
     */
    List getCertificates();

    /**
     * Returns the CRLs (java.security.cert.X509CRL).
     */
    List getCRLs();
}
