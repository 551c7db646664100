/*
 * Runs individual XAdES form checks and records each outcome as a typed sub-result (VALID,
 * INVALID, INCOMPLETE, INFO) on a XAdESFormValidationResult. The time-stamp checks verify the
 * token and run a PKI check of the TSA certificate through the BES object. They also compare the
 * trusted time against the signing time and against data-object time-stamp times, then register
 * that time in the BES time-stamp maps. The signer-role checks read the certified roles and parse
 * them as attribute certificates. They then find each holder and issuer certificate in the
 * supplied set and validate the issuer chain at the signing time with the BES certificate path
 * validator.
 */
package iaik.xml.crypto.xades.form;

import iaik.logging.impl.TransactionIdImpl;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.xades.CertifiedRole;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Holds only static checks; all state they read or change lives in the BES object and the result
 * object passed in.
 */
final class XAdESFormChecks {

    /**
     * Validate a timestamp with respect to certificate and revocation
     * information contained in itself.
     *
     * @param bes The {@link BES} object that contains information about the XAdES Signature.
     * @param xadesTimeStamp The time-time stamp being validated.
     * @param result The collected result from the time-stamp verification.
     * @param refValueType The name of the checked time-stamp. This will be embedded in the result.
     * @throws XMLSignatureException if the PKI validation cannot be performed
     */
    static void checkTimeStampPki(BES bes, XAdESTimeStamp xadesTimeStamp,
            XAdESFormValidationResult result, String refValueType)
            throws XMLSignatureException {
        // Without a path validator no PKI check runs and no sub-result is added for this
        // time-stamp.
        if (bes.certificatePathValidator_ == null) {
            return;
        }

        TimeStampToken tsToken = xadesTimeStamp.getTimeStampToken();
        X509Certificate tsCert = tsToken.getTSACertificate();
        // Stays null for token types other than TSPTimeStampTokenImpl, because only that type
        // exposes the certificates embedded in the token; the null is handed on to
        // retrieveTSACertificates.
        X509Certificate[] containedTSCerts = null;
        if (tsToken instanceof TSPTimeStampTokenImpl) {
            iaik.tsp.TimeStampToken tspToken = ((TSPTimeStampTokenImpl) tsToken).getTimeStampToken();
            containedTSCerts = tspToken.getCertificates();
        }
        // extract the official TSA certificate and the certificates
        // from the timestamp response
        X509Certificate endEntity = bes.retrieveTSACertificate(tsCert, xadesTimeStamp);
        X509Certificate[] additionalTSAcertificates =
                bes.retrieveTSACertificates(containedTSCerts, xadesTimeStamp);
        // If no end-entity certificate is found, the method returns without adding any sub-result.
        if (endEntity != null) {
            // The chain is checked at the token's trusted time, with the CRL and OCSP arguments
            // left null; a true return from certificatePKIvalidation is recorded as INVALID and
            // false as VALID.
            if (bes.certificatePKIvalidation(
                    tsToken.getTime(),
                    endEntity,
                    additionalTSAcertificates,
                    null,
                    null,
                    null,
                    false, null) ) {
                    result.addSubResult("INVALID",
                            refValueType,
                            "PKI verification at " + bes.signingTime_ + " of endEntity failed");
            } else {
                result.addSubResult("VALID",
                        refValueType,
                        "PKI verification at " + bes.signingTime_ + " of endEntity was successful");
            }
        }
    }

    /**
     * Checks a SignatureTimeStamp in steps that each add their own sub-result: validation against
     * valContext, a PKI check of the TSA certificate, ordering against SigningTime and against the
     * latest data-object time-stamp, and an INFO with the time difference. A failed validation
     * does not stop the later steps, so an INVALID entry can appear beside VALID ones for the same
     * time-stamp.
     */
    static void checkSignatureTimeStamp(final SignatureTimeStamp sigTST,
            XMLValidateContext valContext,
            BES bes,
            XAdESFormValidationResult result) throws XMLSignatureException {
        if (sigTST.validate(valContext)) {
            result.addSubResult("VALID",
                    "SignatureTimeStamp", "SignatureTimeStamp has been verified");
        } else {
            result.addSubResult("INVALID",
                    "SignatureTimeStamp", "SignatureTimeStamp verification failed");
        }

        // Read once, then reused for every comparison below and for the registration at the end.
        Date tsTime = sigTST.getTimeStampToken().getTime();

        checkTimeStampPki(bes, sigTST, result, "SignatureTimeStamp");

        // Only a strictly earlier time fails, so a time equal to SigningTime passes; without a
        // SigningTime this comparison is skipped.
        if ((bes.signingTime_ != null) && (tsTime.before(bes.signingTime_))) {
            result.addSubResult("INVALID",
                    "SignatureTimeStamp",
                    "SignatureTimeStamp trusted time (" + tsTime.getTime() +
                            ") is before SigningTime (" + bes.signingTime_.getTime() + ")");

        }
        // A null latest data-object time skips this ordering check.
        Date dotsTime = bes.getLatestDataObjectTime();
        if ((dotsTime != null) && (tsTime.before(dotsTime))) {
            result.addSubResult("INVALID",
                    "SignatureTimeStamp",
                    "SignatureTimeStamp trusted time is before " +
                            "the latest All/IndividualDataObjectTimeStamp's time");

        }
        if (bes.signingTime_ != null) {
            // Example: a trusted time of 10000 ms and a SigningTime of 9400 ms give +600 ms; a
            // negative value means the time-stamp predates SigningTime, which has also produced
            // the INVALID entry above.
            long diff = tsTime.getTime() - bes.signingTime_.getTime();
            result.addSubResult("INFO", "SignatureTimeStamp",
                    "The difference between SignatureTimeStamp's trusted time and the " +
                            "SigningTime is: " + diff + " ms");
        }
        // The time is registered whatever the outcome of the checks above.
        bes.signatureTimeStampTime_.putTS(tsTime, sigTST);
    }

    /**
     * Checks only the ordering against SigningTime and reports into the BES's own result, not a
     * passed-in one; no token validation or PKI check happens here. Without a SigningTime nothing
     * is reported, but the time is still registered in archiveTimeStampTime_.
     */
    static void checkArchiveTimeStamp(final XAdESTimeStamp timeStamp, final BES bes) {
        Date tsTime = timeStamp.getTimeStampToken().getTime();
        // Example: a trusted time 5 s before SigningTime gives INVALID, and an equal or later time
        // gives VALID.
        if ((bes.signingTime_ != null) && (tsTime.before(bes.signingTime_))) {
            bes.getResult().addSubResult("INVALID",
                    "ArchiveTimeStamp",
                    "ArchiveTimeStamp trusted time " + tsTime +
                            " is before the SigningTime " + bes.signingTime_);

        } else if (bes.signingTime_ != null) {
            bes.getResult().addSubResult("VALID",
                    "ArchiveTimeStamp",
                    "ArchiveTimeStamp trusted time " + tsTime +
                            " is after the SigningTime " + bes.signingTime_);
        }
        bes.archiveTimeStampTime_.putTS(tsTime, timeStamp);
    }

    /**
     * Checks the validity of the certified roles contained within this signature.
     */
    static void checkSignerRoles(final XAdESSignature xadesSignature,
            final BES bes,
            final Set certificates,
            final Set crls,
            final Set ocspResponses,
            XAdESFormValidationResult result) {

        // A null covers both an absent SignerRole path and an unparsable role; getCertifiedRoles
        // has already added the matching sub-result.
        List attributeCertificates = getCertifiedRoles(xadesSignature, bes, result);

        // if no certified attributes are found in this signature...
        if (attributeCertificates == null) {
            return;
        }

        // Each attribute certificate is checked on its own, so one failure adds its sub-result and
        // does not stop the rest; an RFC2253NameParserException skips that certificate without any
        // sub-result.
        for (int i = 0; i < attributeCertificates.size(); i++) {
            try {
                checkAttributeCertificate((AttributeCertificate)attributeCertificates.get(i),
                        certificates,
                        crls,
                        ocspResponses,
                        bes,
                        result);
            } catch (final RFC2253NameParserException nameParserException) {
                // ignored; the next attribute certificate is checked
            }
        }
    }

    /**
     * Performs the actual check for the {@link AttributeCertificate}.
     */
    private static void checkAttributeCertificate(final AttributeCertificate attrCert,
            final Set certificates,
            final Set crls,
            final Set ocspResponses,
            final BES bes,
            XAdESFormValidationResult result) throws RFC2253NameParserException {

        // Only version 2 is accepted; any other version ends the check with INVALID before any
        // certificate is searched.
        if (attrCert.getVersion() != 2) {
            result.addSubResult("INVALID",
                    "SignerRole",
                    "Unknown Version " + attrCert.getVersion() + " for AttributeCertificates is not supported! Only V2 is supported.");
            return;
        }
        // The holder's public-key certificate must be in the supplied set; if it is missing, the
        // role is marked INCOMPLETE, not INVALID.
        iaik.x509.X509Certificate pkc = findHolderCertificate(attrCert, certificates, bes, result);
        if (pkc == null) {
            result.addSubResult("INCOMPLETE",
                    "SignerRole",
                    "Not possible to find PKC for AC " + attrCert.getIssuer());
            return;
        }
        // the attribute certificate is checked under the certificate of its issuer
        iaik.x509.X509Certificate issuer = null;
        // Stops at the first certificate, in the set's iteration order, that issued the AC; with
        // several candidates the one chosen depends on that order.
        for (Iterator it = certificates.iterator(); issuer == null && it.hasNext();) {
            iaik.x509.X509Certificate next = (iaik.x509.X509Certificate) it.next();
            issuer = attrCert.isIssuedBy(next) ? next : null;
        }
        if (issuer == null) {
            result.addSubResult("INCOMPLETE",
                    "SignerRole",
                    "Not possible to find the issuer certificate for AC " + attrCert.getIssuer());
            return;
        }
        // Precondition: the sets must hold only iaik X509Certificate, X509CRL and OCSPResponse
        // objects respectively, or toArray fails with ArrayStoreException.
        iaik.x509.X509Certificate[] fixedCertificates = (iaik.x509.X509Certificate[])certificates.toArray(new iaik.x509.X509Certificate[certificates.size()]);
        X509CRL[] fixedCRLs = (X509CRL[])crls.toArray(new X509CRL[crls.size()]);
        OCSPResponse[] fixedOCSPResponses = (OCSPResponse[])ocspResponses.toArray(new OCSPResponse[ocspResponses.size()]);
        // Tags this path-validation run with its own transaction id for the logging package.
        TransactionIdImpl id = new TransactionIdImpl("AttrLT");
        CertificatePathValidationResult cpvr = null;
        // Any exception from the signature check, chain building or path validation gives INVALID
        // and returns, so cpvr is non-null once the try block completes.
        try {
            attrCert.verify(issuer.getPublicKey());
            iaik.x509.X509Certificate[] certificateChain = Util.createCertificateChain(issuer, fixedCertificates);
            // The issuer chain is validated at SigningTime with the signing certificate's
            // supplemental certificates and the supplied CRLs and OCSP responses.
            cpvr = bes.certificatePathValidator_.validateCertificateChain(
                    bes.signingTime_, false, certificateChain, bes.getSigningCertificteSupplementalCertificates(),
                    fixedCRLs, fixedOCSPResponses, null, true, null, id);
        } catch (final Exception e) {
            result.addSubResult("INVALID",
                    "SignerRole",
                    "Could not perform PKI check for attribute chain.");
            return;
        }
        if (cpvr.isCertificateValid()) {
            result.addSubResult("VALID",
                    "SignerRole",
                    "PKI check for attribute chain has succeeded.");
        } else {
            result.addSubResult("INVALID",
                    "SignerRole",
                    "PKI check for attribute chain has failed.");
        }
    }

    /**
     * Finds the certificate identified by the holder of the given
     * {@link AttributeCertificate} in the set of certificates. If it is found,
     * the certificate is returned. If it is not found null is returned.
     */
    private static iaik.x509.X509Certificate findHolderCertificate(final AttributeCertificate attrCert,
            final Set certificates,
            final BES bes,
            XAdESFormValidationResult result) {
        // A certificate whose holder comparison throws is reported as INFO and skipped; the first
        // match in iteration order is returned.
        for (Iterator it = certificates.iterator(); it.hasNext();) {
            iaik.x509.X509Certificate next = (iaik.x509.X509Certificate) it.next();
            try {
                if (attrCert.getHolder().identifiesCert(next)) {
                    return next;
                }
            } catch (final Exception e) {
                result.addSubResult("INFO",
                        "SignerRole",
                        "could not parse certificate: " + next.getIssuerDN());
            }
        }
        return null;
    }

    /**
     * Return a {@link List} of certified roles ({@link AttributeCertificate})
     * from a signature. If no roles are present within the
     * signature or they cannot be read, null is returned.
     */
    private static List getCertifiedRoles(final XAdESSignature xadesSignature,
            BES bes,
            XAdESFormValidationResult result) {
        List certifiedRoles;
        try {
            // A null at any step of this property chain throws NullPointerException, which is
            // reported as INFO with null returned.
            certifiedRoles = xadesSignature.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().
                    getSignerRole().getCertifiedRoles();
        } catch (final NullPointerException e1) {
            result.addSubResult("INFO",
                    "SignerRole",
                    "No certified roles found in signature. " +
                            "No additional check for values is required!");
            return null;
        }

        final List attributeCertificates = new ArrayList();
        // All or nothing: one role that cannot be parsed discards the roles already parsed and
        // returns null with a single INVALID entry.
        for (final Iterator iterator = certifiedRoles.iterator(); iterator.hasNext();) {
            try {
                final AttributeCertificate ac = new AttributeCertificate(((CertifiedRole) iterator.next()).getAttributeCertificate());
                attributeCertificates.add(ac);
            } catch (final CertificateException e) {
                result.addSubResult("INVALID",
                        "SignerRole",
                        "Error while fetching certified roles.");
                return null;
            }
        }
        return attributeCertificates;
    }

}
