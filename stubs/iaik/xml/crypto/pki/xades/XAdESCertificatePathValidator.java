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
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * Validates certificates against the trusted roots it is created with, using only the
 * certificates, CRLs and OCSP responses supplied with each call; revocation data counts whenever
 * it was issued.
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
            // revocation checking only with supplied CRLs / OCSP responses, whenever they were issued
            params.setRevocationEnabled(false);
            if ((crls != null && crls.length > 0) || (ocsps != null && ocsps.length > 0)) {
                List responses = new ArrayList();
                for (int i = 0; ocsps != null && i < ocsps.length; i++) {
                    responses.add(new OCSPResp(ocsps[i].getEncoded()).getResponseObject());
                }
                params.addCertPathChecker(new RevocationChecker(time, crls, responses));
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

    /**
     * Checks each certificate of the path (from the trust anchor down) against the supplied CRLs and
     * OCSP responses signed by its issuer: revoked at or before the validation time is Revoked,
     * revoked later or not listed is Good, no covering CRL or response leaves the status Unknown.
     */
    private class RevocationChecker extends PKIXCertPathChecker {
        private final Date time_;
        private final X509CRL[] crls_;
        private final List ocsps_;
        private X509Certificate issuer_;

        RevocationChecker(Date time, X509CRL[] crls, List ocsps) {
            time_ = time;
            crls_ = crls;
            ocsps_ = ocsps;
        }

        public void init(boolean forward) {
            issuer_ = null;
        }

        public boolean isForwardCheckingSupported() {
            return false;
        }

        public Set getSupportedExtensions() {
            return null;
        }

        public void check(Certificate certificate, Collection unresolvedCritExts) throws CertPathValidatorException {
            X509Certificate cert = (X509Certificate) certificate;
            X509Certificate issuer = issuer_ != null ? issuer_ : issuerOf(cert, roots_);
            issuer_ = cert;
            Date revoked = null;
            boolean covered = false;
            for (int i = 0; crls_ != null && i < crls_.length; i++) {
                if (crls_[i].getIssuerX500Principal().equals(cert.getIssuerX500Principal()) && signedBy(crls_[i], issuer)) {
                    covered = true;
                    X509CRLEntry entry = crls_[i].getRevokedCertificate(cert.getSerialNumber());
                    if (entry != null && !entry.getRevocationDate().after(time_)) revoked = entry.getRevocationDate();
                }
            }
            try {
                JcaX509CertificateHolder issuerHolder = new JcaX509CertificateHolder(issuer);
                for (Iterator it = ocsps_.iterator(); it.hasNext();) {
                    BasicOCSPResp ocsp = (BasicOCSPResp) it.next();
                    if (!signedBy(ocsp, issuerHolder)) continue;
                    SingleResp[] singles = ocsp.getResponses();
                    for (int j = 0; j < singles.length; j++) {
                        if (!singles[j].getCertID().getSerialNumber().equals(cert.getSerialNumber())
                                || !singles[j].getCertID().matchesIssuer(issuerHolder, new BcDigestCalculatorProvider())) {
                            continue;
                        }
                        Object status = singles[j].getCertStatus();
                        covered |= status == CertificateStatus.GOOD || status instanceof RevokedStatus;
                        Date at = status instanceof RevokedStatus ? ((RevokedStatus) status).getRevocationTime() : null;
                        if (at != null && !at.after(time_)) revoked = at;
                    }
                }
            } catch (Exception e) {
                throw new CertPathValidatorException("Could not read the OCSP responses: " + e.getMessage(), e);
            }
            if (revoked != null) {
                throw new CertPathValidatorException("Certificate revoked at " + revoked, null, null, -1,
                        CertPathValidatorException.BasicReason.REVOKED);
            }
            if (!covered) {
                throw new CertPathValidatorException("No CRL or OCSP response covers the certificate", null, null, -1,
                        CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS);
            }
        }
    }

    private static boolean signedBy(X509CRL crl, X509Certificate issuer) {
        try {
            crl.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Signed by the issuer, or by a responder certificate it issued for OCSP signing. */
    private static boolean signedBy(BasicOCSPResp ocsp, X509CertificateHolder issuer) throws Exception {
        JcaContentVerifierProviderBuilder verifiers = new JcaContentVerifierProviderBuilder();
        if (ocsp.isSignatureValid(verifiers.build(issuer))) return true;
        X509CertificateHolder[] responders = ocsp.getCerts();
        for (int i = 0; i < responders.length; i++) {
            ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(responders[i].getExtensions());
            if (eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
                    && responders[i].isSignatureValid(verifiers.build(issuer))
                    && ocsp.isSignatureValid(verifiers.build(responders[i]))) return true;
        }
        return false;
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
