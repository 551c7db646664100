// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.utils.KeySelectorImpl: collects keys from ds:KeyInfo through the javax KeyInfo API, giving certificates and CRLs as iaik.x509 types.
package iaik.xml.crypto.utils;

import java.security.Key;
import java.security.KeyException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * The default key selector: collects a candidate result per X509Data (its signer certificate's key
 * with all certificates and CRLs of the KeyInfo) and per KeyValue, and lets
 * {@link #select(KeyInfoHints, KeySelectorResult[])} pick one.
 */
public class KeySelectorImpl extends KeySelector {

    /**
     * Creates a key selector.
     */
    public KeySelectorImpl() {
    }

    /**
     * Selects a key from the certificates and key values of <code>keyInfo</code>.
     *
     * @throws KeySelectorException if no key can be selected
     */
    public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method,
        XMLCryptoContext context) throws KeySelectorException {
        if (keyInfo == null) {
            throw new KeySelectorException("No ds:KeyInfo given.");
        }
        List certificates = new ArrayList();
        List crls = new ArrayList();
        List signerCerts = new ArrayList();
        List results = new ArrayList();
        for (Iterator it = keyInfo.getContent().iterator(); it.hasNext();) {
            Object content = it.next();
            if (content instanceof X509Data) {
                List certs = new ArrayList();
                for (Iterator x = ((X509Data) content).getContent().iterator(); x.hasNext();) {
                    Object o = x.next();
                    try {
                        if (o instanceof iaik.x509.X509Certificate || o instanceof iaik.x509.X509CRL) {
                            (o instanceof X509CRL ? crls : certs).add(o);
                        } else if (o instanceof X509Certificate) {
                            certs.add(new iaik.x509.X509Certificate(((X509Certificate) o).getEncoded()));
                        } else if (o instanceof X509CRL) {
                            crls.add(new iaik.x509.X509CRL(((X509CRL) o).getEncoded()));
                        }
                    } catch (java.security.GeneralSecurityException e) {
                        throw new KeySelectorException(e);
                    }
                }
                certificates.addAll(certs);
                if (!certs.isEmpty()) {
                    signerCerts.add(signerCertificate(certs));
                }
            } else if (content instanceof KeyValue) {
                try {
                    final Key key = ((KeyValue) content).getPublicKey();
                    results.add(new KeySelectorResult() {
                        public Key getKey() {
                            return key;
                        }
                    });
                } catch (KeyException e) {
                    throw new KeySelectorException(e);
                }
            }
        }
        for (int i = 0; i < signerCerts.size(); i++) {
            results.add(i, new X509KeySelectorResultImpl(((X509Certificate) signerCerts.get(i)).getPublicKey(),
                certificates, crls));
        }
        KeySelectorResult result = select(new KeyInfoHints(keyInfo, purpose, method, context),
            (KeySelectorResult[]) results.toArray(new KeySelectorResult[results.size()]));
        if (result == null) {
            throw new KeySelectorException("No key found in ds:KeyInfo.");
        }
        return result;
    }

    /** The certificate of an X509Data that issued none of the others. */
    private static X509Certificate signerCertificate(List certs) {
        for (Iterator it = certs.iterator(); it.hasNext();) {
            X509Certificate cert = (X509Certificate) it.next();
            boolean issuer = false;
            for (Iterator o = certs.iterator(); o.hasNext() && !issuer;) {
                X509Certificate other = (X509Certificate) o.next();
                issuer = other != cert && other.getIssuerX500Principal().equals(cert.getSubjectX500Principal());
            }
            if (!issuer) {
                return cert;
            }
        }
        return (X509Certificate) certs.get(0);
    }

    /**
     * Picks one of the candidate results; this implementation returns the first one, or
     * <code>null</code> if there is none.
     *
     * @param keyInfoHints what the key is selected for
     * @param keySelectorResults the candidates (X.509 results first, then key values)
     */
    protected KeySelectorResult select(KeyInfoHints keyInfoHints, KeySelectorResult[] keySelectorResults) {
        return (keySelectorResults.length > 0) ? keySelectorResults[0] : null;
    }

    /**
     * The ds:KeyInfo a key is selected from and what for.
     */
    public static class KeyInfoHints {

        /** The ds:KeyInfo. */
        public final KeyInfo keyInfo;

        /** The purpose of the key. */
        public final KeySelector.Purpose purpose;

        /** The algorithm the key is used with. */
        public final AlgorithmMethod method;

        /** The context. */
        public final XMLCryptoContext context;

        KeyInfoHints(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) {
            this.keyInfo = keyInfo;
            this.purpose = purpose;
            this.method = method;
            this.context = context;
        }
    }

    /**
     * A candidate key from an X509Data with the certificates and CRLs of the ds:KeyInfo.
     */
    public static class X509KeySelectorResultImpl implements X509KeySelectorResult {

        private final Key key_;

        private final List certificates_;

        private final List crls_;

        X509KeySelectorResultImpl(Key key, List certificates, List crls) {
            key_ = key;
            certificates_ = Collections.unmodifiableList(certificates);
            crls_ = Collections.unmodifiableList(crls);
        }

        public Key getKey() {
            return key_;
        }

        public List getCertificates() {
            return certificates_;
        }

        public List getCRLs() {
            return crls_;
        }
    }
}
