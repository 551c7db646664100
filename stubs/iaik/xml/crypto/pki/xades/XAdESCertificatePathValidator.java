// Stand-in for IAIK XSECT iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator: hands on to the JDK's PKIX CertPathValidator, OCSP responses parsed with BouncyCastle.
package iaik.xml.crypto.pki.xades;

import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.CertStatus;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.impl.CertificatePathValidationResultImpl;
import iaik.xml.crypto.xades.CertID;

import java.security.cert.*;
import java.util.*;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;

/**
 * Validates certificates against the trusted roots it is created with, using only the
 * certificates, CRLs and OCSP responses supplied with each call.
 */
public class XAdESCertificatePathValidator {
    private final List roots_;

    /** Creates a validator trusting the given root certificates. */
    public XAdESCertificatePathValidator(X509Certificate[] trustedRoots) {
        roots_ = Arrays.asList(trustedRoots);
    }

    /** Validates the given certificate at the given time. */
    public CertificatePathValidationResult validateCertificate(Date validationTime, X509Certificate certificate,
            X509Certificate[] otherCertificates, X509CRL[] otherCRLs, OCSPResponse[] otherOCSPs, Object[] otherData,
            boolean useOtherDataOnly, boolean[] keyUsage) throws CertificatePathValidationException {
        return validate(validationTime, certificate, null, otherCertificates, otherCRLs, otherOCSPs, keyUsage);
    }

    /** Validates the certificate among the other certificates that the CertID names by issuer and serial number. */
    public CertificatePathValidationResult validateCertificate(Date validationTime, CertID certID,
            X509Certificate[] otherCertificates, X509CRL[] otherCRLs, OCSPResponse[] otherOCSPs, Object[] otherData,
            boolean useOtherDataOnly, boolean[] keyUsage) throws CertificatePathValidationException {
        for (int i = 0; otherCertificates != null && i < otherCertificates.length; i++) {
            X509Certificate c = otherCertificates[i];
            if (c.getSerialNumber().equals(certID.getIssuerSerial().getSerialNumber()) && c.getIssuerX500Principal()
                    .equals(new X500Principal(certID.getIssuerSerial().getIssuerName()))) {
                return validate(validationTime, c, null, otherCertificates, otherCRLs, otherOCSPs, keyUsage);
            }
        }
        throw new CertificatePathValidationException("No certificate found for the CertID", null);
    }

    /** Validates the chain (end entity first) at the given time. */
    public CertificatePathValidationResult validateCertificateChain(Date validationTime, boolean flag,
            X509Certificate[] chain, X509Certificate[] otherCertificates, X509CRL[] otherCRLs, OCSPResponse[] otherOCSPs,
            Object[] otherData, boolean useOtherDataOnly, boolean[] keyUsage, TransactionIdImpl transactionId)
            throws CertificatePathValidationException {
        return validate(validationTime, chain[0], chain, otherCertificates, otherCRLs, otherOCSPs, keyUsage);
    }

    private CertificatePathValidationResult validate(Date time, X509Certificate target, X509Certificate[] chain,
            X509Certificate[] certs, X509CRL[] crls, OCSPResponse[] ocsps, boolean[] keyUsage)
            throws CertificatePathValidationException {
        List pool = new ArrayList(roots_);
        if (chain != null) pool.addAll(Arrays.asList(chain));
        if (certs != null) pool.addAll(Arrays.asList(certs));
        // order the path from the target up to (not including) a trusted root
        List path = new ArrayList();
        for (X509Certificate c = target; c != null && !roots_.contains(c) && !path.contains(c); c = issuerOf(c, pool)) {
            path.add(c);
        }
        boolean[] ku = target.getKeyUsage();
        boolean keyUsageValid = true;
        for (int i = 0; keyUsage != null && ku != null && i < keyUsage.length; i++) {
            keyUsageValid &= !keyUsage[i] || (i < ku.length && ku[i]);
        }
        try {
            Set anchors = new HashSet();
            for (Iterator it = roots_.iterator(); it.hasNext();) {
                anchors.add(new TrustAnchor((X509Certificate) it.next(), null));
            }
            PKIXParameters params = new PKIXParameters(anchors);
            params.setDate(time);
            List storeContent = new ArrayList(pool);
            if (crls != null) storeContent.addAll(Arrays.asList(crls));
            params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(storeContent)));
            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            // revocation checking only with supplied CRLs / OCSP responses (CRLs first, then OCSP)
            boolean revocation = (crls != null && crls.length > 0) || (ocsps != null && ocsps.length > 0);
            params.setRevocationEnabled(revocation);
            if (revocation) {
                PKIXRevocationChecker checker = (PKIXRevocationChecker) validator.getRevocationChecker();
                checker.setOptions(EnumSet.of(PKIXRevocationChecker.Option.PREFER_CRLS));
                Map responses = new HashMap();
                for (int i = 0; ocsps != null && i < ocsps.length; i++) {
                    byte[] der = ocsps[i].getEncoded();
                    SingleResp[] singles = ((BasicOCSPResp) new OCSPResp(der).getResponseObject()).getResponses();
                    for (int j = 0; j < singles.length; j++) {
                        for (Iterator it = path.iterator(); it.hasNext();) {
                            X509Certificate c = (X509Certificate) it.next();
                            if (c.getSerialNumber().equals(singles[j].getCertID().getSerialNumber())) responses.put(c, der);
                        }
                    }
                }
                checker.setOcspResponses(responses);
                params.addCertPathChecker(checker);
            }
            if (!path.isEmpty()) {
                validator.validate(CertificateFactory.getInstance("X.509").generateCertPath(path), params);
            }
            return new CertificatePathValidationResultImpl(keyUsageValid, null, -1, null);
        } catch (CertPathValidatorException e) {
            CertPathValidatorException.Reason r = e.getReason();
            String reason = "CHAINING";
            if (r == CertPathValidatorException.BasicReason.REVOKED
                    || r == CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS) {
                reason = "REVOCATION";
            } else if (r == CertPathValidatorException.BasicReason.EXPIRED) {
                reason = "CERTIFICATE EXPIRED";
            } else if (r == CertPathValidatorException.BasicReason.NOT_YET_VALID) {
                reason = "CERTIFICATE NOT YET VALID";
            }
            CertStatus status = new CertStatus(r == CertPathValidatorException.BasicReason.REVOKED ? "Revoked"
                    : r == CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS ? "Unknown" : "Good");
            return new CertificatePathValidationResultImpl(keyUsageValid, reason, e.getIndex(),
                    new ValidationResultInvalid(status));
        } catch (Exception e) {
            throw new CertificatePathValidationException("Certificate path validation failed: " + e.getMessage(), e);
        }
    }

    private static X509Certificate issuerOf(X509Certificate cert, List pool) {
        if (cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) return null;
        for (Iterator it = pool.iterator(); it.hasNext();) {
            X509Certificate c = (X509Certificate) it.next();
            if (c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) return c;
        }
        return null;
    }
}
