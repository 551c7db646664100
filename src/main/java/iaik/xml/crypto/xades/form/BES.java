/*
 * Validates a signature against the XAdES-BES rules and collects the outcome as VALID, INVALID,
 * INCOMPLETE and INFO sub-results in one XAdESFormValidationResult owned by the instance. validate
 * drives a fixed sequence of steps: XMLDSig core validation, the signing time, coverage of
 * SignedProperties and ds:KeyInfo by the signed references, identifying the signing certificate,
 * PKI path validation, then the signed data-object properties, signer role, time stamps and
 * counter-signatures. The steps share state through instance fields: coreValidate sets the
 * verification key and the KeyInfo certificate and CRL maps, and checkSigningTime sets
 * signingTime_, which the time stamp, role and PKI checks read, so the order in validate must be
 * kept. Many protected methods are hooks that do nothing or return fixed values and can be
 * overridden by subclasses.
 */
package iaik.xml.crypto.xades.form;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.extensions.CRLNumber;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.alg.transform.C14NTransformService;
import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.dsig.TransformImpl;
import iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.MatchDistinguishedName;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.X509KeySelectorResult;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertifiedRole;
import iaik.xml.crypto.xades.ClaimedRole;
import iaik.xml.crypto.xades.CommitmentTypeIndication;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.IssuerSerial;
import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.impl.dom.properties.SignedPropertiesImpl;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds per-validation state in fields, so results and the chosen signing certificate accumulate
 * across calls on one instance; validate does not clear signingCertificteUsedForVerification_ or
 * the time stamp maps before it starts.
 */
public class BES extends Form {

    /**
     * Validates the given signature as a XAdES-BES signature.
     *
     * <p>
     * The following is checked: XMLDSig core validation, the signing time,
     * that the ds:SignedInfo covers the SignedProperties, the
     * SigningCertificate (or, if it is absent, that the ds:KeyInfo contains the
     * signing certificate and is covered by the ds:SignedInfo), the PKI
     * validation of the signing certificate, the DataObjectFormats, the
     * CommitmentTypeIndications, the SignerRole, the SignatureProductionPlace,
     * the data objects time stamps and the counter signatures.
     * </p>
     *
     * @param signature
     *            the signature, to be validated.
     * @param context
     *            the validation context.
     * @return the BES validation result
     * @throws XMLSignatureException
     * @throws URIReferenceException
     * @throws TransformException
     */
    public XAdESFormValidationResult validate(XAdESSignature signature,
        XMLValidateContext context) throws XMLSignatureException,
        URIReferenceException, TransformException {
        // result is the same object as validationResult, so sub-results added by the helper
        // methods and those added here land in one place and are returned together at the end.
        XAdESFormValidationResult result = validationResult;
        if (signature == null) {
            throw new NullPointerException("XAdES-Signature is null");
        }
        // Must run before anything else: it fills keyUsedForVerification_,
        // dsKeyInfokeySelectorResult_ and the issuer/serial and CRL lookup maps read further down.
        // If it throws, an INCOMPLETE sub-result has already been recorded and validate ends with
        // the exception.
        coreValidate(signature, context);

        SigningTime signingTime = null;
        SignedProperties signedProperties = null;

        // Check for signed properties.
        try {
            // A missing QualifyingProperties shows up as a NullPointerException and is treated as
            // fatal; if only getSignedProperties returns null, signedProperties stays null and the
            // later null guards and catches cover it.
            signedProperties = signature.getQualifyingProperties()
                .getSignedProperties();
        } catch (NullPointerException e) {
            result.addSubResult("INCOMPLETE", "SignedProperties",
                "No signed properties present in the signature!");

            // Fatal error: impossible to continue with the validation
            return result;
        }

        try {
            // With signedProperties null or no SignedSignatureProperties, the NullPointerException
            // leaves signingTime null, which checkSigningTime then replaces with the assumed
            // verification time.
            signingTime = signedProperties.getSignedSignatureProperties()
                .getSigningTime();
        } catch (NullPointerException npe) {
            // signed signature properties are optional
        }

        // Sets signingTime_; the time stamp, certified-role and PKI checks below compare against
        // it, so this call must stay ahead of them.
        checkSigningTime(signingTime);

        // A private copy of the references: the coverage checks remove the reference they accept
        // through the list iterator, so the SignedProperties reference is taken out before the
        // KeyInfo check walks the remaining ones, while the signature's own list stays untouched.
        List dSigReferences = new ArrayList();
        dSigReferences.addAll(signature.getSignedInfo().getReferences());

        // check signingCertificate if present.
        List certs = null;
        SigningCertificate sCert = null;

        if (signedProperties != null) {
            // Only references typed as SignedProperties are examined; the one that covers the
            // properties is removed from dSigReferences.
            checkReferencesCoverSignedProperties(dSigReferences.listIterator(),
                signedProperties, context);

            try {
                sCert = signedProperties.getSignedSignatureProperties()
                    .getSigningCertificate();
            } catch (NullPointerException e) {
                sCert = null;
            }
        }

        // Two ways to identify the signing certificate: through the CertIDs of SigningCertificate,
        // or, when that is absent, through the certificates of ds:KeyInfo whose public key is the
        // one core validation used.
        if (sCert != null) {
            certs = sCert.getCertIDs();
            checkSigningCertificates(certs, context);

        } else {
            if (sCert == null) {
                // The KeyInfo was selected again by BESKeySelectorImpl in coreValidate; if that
                // key differs from the key the signature was verified with, the KeyInfo cannot
                // vouch for the signing certificate.
                if (!dsKeyInfokeySelectorResult_.getKey().equals(
                    keyUsedForVerification_)) {
                    result.addSubResult("INVALID", "SigningCertificate",
                        no_SigningCertificate + "\n"
                        + no_dsKeyInfo_dsX509Data_dsX509Certificate + "\n"
                        + "The key used for verification (" + keyUsedForVerification_
                        + ")" + "however does not match "
                        + "the key that would have been selected from the KeyInfo ("
                        + dsKeyInfokeySelectorResult_.getKey() + ")");
                } else {
                    // Each KeyInfo certificate whose public key equals the verification key is a
                    // candidate; the first one becomes the signing certificate and every further
                    // match adds an INVALID sub-result while the first is kept.
                    for (Iterator iter = (dsKeyInfokeySelectorResult_)
                            .getCertificates().iterator(); iter.hasNext();) {
                        X509Certificate aCert = (X509Certificate) iter.next();
                        if (aCert.getPublicKey().equals(keyUsedForVerification_)) {
                            if (signingCertificteUsedForVerification_ == null) {
                                // the verification certificate from the ds:KeyInfo
                                signingCertificteUsedForVerification_ = aCert;
                            } else {
                                result.addSubResult("INVALID",
                                    "SigningCertificate", no_SigningCertificate);
                            }
                        }
                    }
                    // No certificate in ds:KeyInfo carried the verification key, so the BES
                    // requirement of a ds:X509Data with the signing certificate is not met.
                    if (signingCertificteUsedForVerification_ == null) {
                        result.addSubResult("INVALID", "CoreValidation",
                            no_SigningCertificate + "\n"
                            + no_dsKeyInfo_dsX509Data_dsX509Certificate);
                    } else {
                        result.addSubResult("VALID", "CoreValidation",
                            "the ds:KeyInfo element includes a ds:X509Data "
                            + "containing the signing certificate");

                    }
                }
            }
            // Without SigningCertificate, ds:KeyInfo itself has to be signed; this runs even when
            // the key comparison above failed, and only sees the references left after the
            // SignedProperties check.
            checkReferencesCoverKeyInfo(dSigReferences.listIterator(),
                signature.getKeyInfo(), context);
        }

        // The end entity may be null here when no certificate was identified;
        // certificatePKIvalidation then throws internally, returns true and an INVALID sub-result
        // is recorded, unless no path validator was supplied, in which case nothing is checked or
        // recorded.
        certificatePKIvalidation(signingCertificteUsedForVerification_,
            getSigningCertificteSupplementalCertificates(),
            getSigningCertificteSupplementalCrls(),
            getSigningCertificteSupplementalOcsps(),
            getSigningCertificteSupplementalOthers(),
            getUseSupplementalDataOnly(), null);

        // Each optional list is copied into an array; a missing SignedDataObjectProperties
        // surfaces as a NullPointerException and leaves the array null, which the check method
        // treats as nothing to check.
        DataObjectFormat[] dOFs = null;
        try {
            if (signedProperties != null) {
                List objectFormats = signedProperties
                    .getSignedDataObjectProperties().getDataObjectFormats();
                dOFs = new DataObjectFormat[objectFormats
                    .size()];
                objectFormats.toArray(dOFs);
            }
        } catch (NullPointerException e) {
            dOFs = null;
        }
        // Uses the signature's full reference list, not the trimmed copy, so references removed by
        // the coverage checks can still be targets of an ObjectReference.
        checkDataObjectFormats(dOFs, signature.getSignedInfo().getReferences(),
            context);

        CommitmentTypeIndication[] cTs = null;
        try {
            if (signedProperties != null) {
                List commitmentTypeIndications = signedProperties
                    .getSignedDataObjectProperties()
                    .getCommitmentTypeIndications();
                cTs = new CommitmentTypeIndication[commitmentTypeIndications
                    .size()];
                commitmentTypeIndications.toArray(cTs);
            }
        } catch (NullPointerException e) {
            cTs = null;
        }
        // Same pattern as the data object formats: a null array makes the check return without any
        // sub-result.
        checkCommitmentTypeIndications(cTs, signature.getSignedInfo()
            .getReferences(), context);

        SignerRole sRole = null;
        try {
            if (signedProperties != null) {
                sRole = signedProperties.getSignedSignatureProperties()
                    .getSignerRole();
            }
        } catch (NullPointerException e) {
            sRole = null;
        }
        // A null role, from absent properties or a NullPointerException, is accepted silently by
        // checkSignerRole.
        checkSignerRole(sRole);

        SignatureProductionPlace sProdPlace = null;
        try {
            if (signedProperties != null) {
                sProdPlace = signedProperties.getSignedSignatureProperties()
                    .getSignatureProductionPlace();
            }
        } catch (NullPointerException npe) {
            sProdPlace = null;
        }
        // checkSignatureProductionPlace is an empty hook here; the value is fetched only so
        // subclasses can inspect it.
        checkSignatureProductionPlace(sProdPlace);

        IndividualDataObjectsTimeStamp[] individualDataObjectsTimeStamps = null;
        try {
            if (signedProperties != null) {
                List ts = signedProperties.getSignedDataObjectProperties()
                    .getIndividualDataObjectsTimeStamps();
                individualDataObjectsTimeStamps = new IndividualDataObjectsTimeStamp[ts
                    .size()];
                ts.toArray(individualDataObjectsTimeStamps);
            }
        } catch (NullPointerException e) {
            individualDataObjectsTimeStamps = null;
        }
        // Each time stamp is validated, compared with now and signingTime_, and recorded in
        // individualDataObjectsTime_.
        checkIndividualDataObjectsTimeStamps(individualDataObjectsTimeStamps,
            context);

        AllDataObjectsTimeStamp[] allDataObjectsTimeStamps = null;
        try {

            if (signedProperties != null) {
                List ts = signedProperties.getSignedDataObjectProperties()
                    .getAllDataObjectsTimeStamps();
                allDataObjectsTimeStamps = new AllDataObjectsTimeStamp[ts
                    .size()];
                ts.toArray(allDataObjectsTimeStamps);
            }
        } catch (NullPointerException e) {
            allDataObjectsTimeStamps = null;
        }
        // Recorded into allDataObjectsTime_; getLatestDataObjectTime later reads both maps.
        checkAllDataObjectsTimeStamps(allDataObjectsTimeStamps, context);

        // unsigned signature properties are optional
        UnsignedProperties unsignedProperties = null;
        // Unsigned properties are optional; a missing QualifyingProperties cannot reach here
        // because it already returned above, so the catch only covers an unexpected null.
        try {
            unsignedProperties = signature.getQualifyingProperties()
                .getUnsignedProperties();
        } catch (NullPointerException e) {
            unsignedProperties = null;
        }
        CounterSignature[] counterSignatures = null;
        try {
            // When unsignedProperties is null this throws NullPointerException, caught below, so
            // no counter-signature check runs.
            List cSigs = unsignedProperties.getUnsignedSignatureProperties()
                .getCounterSignatures();
            counterSignatures = new CounterSignature[cSigs
                .size()];
            cSigs.toArray(counterSignatures);
        } catch (NullPointerException e) {
            counterSignatures = null;
        }
        checkCounterSignatures(counterSignatures, context);

        return result;
    }

    /**
     * Check counter signature.
     *
     * @param counterSignature
     *            counterSignature, to be checked.
     * @param context
     *            the validation context.
     * @throws XMLSignatureException
     *             in case of any inconsistencies in the input data.
     *
     */
    protected void checkCounterSignature(CounterSignature counterSignature,
        XMLValidateContext context) throws XMLSignatureException {
        // The counter-signature is validated with the same context as the main signature, so the
        // same URI dereferencer and key selector apply.
        XMLSignature sig = counterSignature.getSignature();
        if (sig.validate(context)) {
            validationResult.addSubResult("VALID", "CounterSignature",
                counterSignature + " successfully validated");
        } else {
            // On failure a diagnostic log is assembled with the signature value status and the
            // status of every reference, including the digest input of each failing reference; the
            // sub-result itself carries a fixed message.
            StringBuffer log = new StringBuffer();
            log.append("Signature failed core validation\n");
            // Validates the signature value on its own, which tells apart a broken signature value
            // from broken references.
            boolean sv = sig.getSignatureValue().validate(context);
            log.append("signature validation status: " + sv + "\n");
            int j = 0;
            // check the validation status of each Reference
            for (Iterator i = sig.getSignedInfo().getReferences().iterator();
                i.hasNext();) {
                Reference ref = (Reference) i.next();
                boolean refValid = ref.validate(context);
                log.append("ref[" + j + "] validity status: " + refValid
                    + "\n");
                if (!refValid) {
                    log.append("digest input:\n");
                    // getDigestInputStream can return null when reference caching is not enabled
                    // in the context; the null guard in the loop then skips reading.
                    InputStream dis = ref.getDigestInputStream();
                    byte[] inbuf = new byte[1024];
                    int c;
                    try {
                        while (dis != null && (c = dis.read(inbuf)) != -1) {
                            // Bytes are read in 1024-byte chunks and turned into text with the
                            // platform default charset.
                            log.append( new String(inbuf, 0, c));
                        }
                    } catch (IOException e) {
                        // A read failure while building the log aborts the whole validation as an
                        // XMLSignatureException.
                        throw new XMLSignatureException(
                            "Error reporting digest input of invalid signature",
                            e);
                    }
                    log.append("\n\n");
                }
                j++;
            }

            validationResult.addSubResult("INVALID", "CounterSignature",
                "Validation of counter signature failed!");
        }
    }

    /**
     * Check allDataObjectsTimeStamps.
     *
     * @param timestamps
     *            the all data objects time stamps, to be checked.
     * @param context
     *            the validation context.
     * @throws XMLSignatureException
     *             in case of any inconsistencies in the input data.
     */
    protected void checkAllDataObjectsTimeStamps(
        AllDataObjectsTimeStamp timestamps[], XMLValidateContext context)
        throws XMLSignatureException {
        // Null and empty arrays add no sub-result at all.
        if (timestamps == null || timestamps.length == 0) {
            return;
        }
        for (int i = 0; i < timestamps.length; i++) {
            checkAllDataObjectsTimeStamp(timestamps[i], context);
        }
    }

    /**
     * Check allDataObjectsTimeStamp property and validate the time stamp
     * authority certificate.
     *
     * @param timestamp
     *            allDataObjectsTimeStamp, to be checked.
     * @param context
     *            the validation context.
     * @throws XMLSignatureException
     *             in case of any inconsistencies in the input data.
     *
     */
    protected void checkAllDataObjectsTimeStamp(AllDataObjectsTimeStamp timestamp,
        XMLValidateContext context) throws XMLSignatureException {
        // The token is checked first, then the TSA certificate's PKI through XAdESFormChecks, then
        // the two time-order rules; all three can add sub-results independently.
        XAdESFormValidationResult result = validationResult;
        if (timestamp.validate(context)) {
            result.addSubResult("VALID", "AllDataObjectsTimeStamp",
                "AllDataObjectsTimeStamp successfully validated");
        } else {
            result.addSubResult("INVALID", "AllDataObjectsTimeStamp",
                "allDataObjectsTimeStamp validation failed");
        }
        XAdESFormChecks.checkTimeStampPki(this, timestamp, result, "AllDataObjectsTimeStamp");

        // The time asserted inside the time stamp token is what gets compared and stored, not any
        // time claimed elsewhere in the signature.
        Date tsTime = timestamp.getTimeStampToken()
            .getTime();

        Date now = assumedCurrentTime();

        // Date.after is strict, so a time stamp equal to the verification time passes; for example
        // tsTime 1000 ms and now 1000 ms adds nothing.
        if (tsTime.after(now)) {
            result.addSubResult("INVALID", "AllDataObjectsTimeStamp",
                timestamp + "\n"
                + "AllDataObjectsTime (" + tsTime + "; ms " + tsTime.getTime()
                + ") must be previous to the " + "time when the verification is being "
                + "made (" + now + "; ms " + now.getTime() + ")");
        }

        // A data-object time stamp has to be no later than the signing time; equal times pass,
        // 1001 ms against a signingTime_ of 1000 ms fails.
        if (tsTime.after(signingTime_)) {
            result.addSubResult("INVALID", "AllDataObjectsTimeStamp",
                "AllDataObjectsTime (" + tsTime + "; ms " + tsTime.getTime()
                + ") must be previous to the" + "SigningTime (" + signingTime_
                + "; ms " + signingTime_.getTime() + ")");
        }

        // Stored even when one of the checks above failed, so later forms see every checked time
        // stamp keyed by its token time.
        allDataObjectsTime_.putTS(tsTime, timestamp);

    }

    /**
     * Check counterSignatures.
     *
     * @param counterSignatures
     *            the counter signatures, to be checked.
     * @param context
     *            the validation context.
     * @throws XMLSignatureException
     *             in case of any inconsistencies in the input data.
     */
    protected void checkCounterSignatures(CounterSignature counterSignatures[],
        XMLValidateContext context) throws XMLSignatureException {
        // Null or empty input means no counter-signatures and no sub-result.
        if (counterSignatures == null || counterSignatures.length == 0) {
            return;
        }
        for (int i = 0; i < counterSignatures.length; i++) {
            checkCounterSignature(counterSignatures[i], context);
        }
    }

    /**
     * Check individualDataObjectsTimeStamps.
     *
     * @param timestamps
     *            the individual data objects time stamps, to be checked.
     * @param context
     *            the validation context.
     * @throws XMLSignatureException
     *             in case of any inconsistencies in the input data.
     */
    protected void checkIndividualDataObjectsTimeStamps(
        IndividualDataObjectsTimeStamp timestamps[], XMLValidateContext context)
        throws XMLSignatureException {
        // Null or empty input adds no sub-result.
        if (timestamps == null || timestamps.length == 0) {
            return;
        }
        for (int i = 0; i < timestamps.length; i++) {
            checkIndividualDataObjectsTimeStamp(timestamps[i], context);
        }
    }

    /**
     * Check individualDataObjectsTimeStamp property and validate the time
     * stamp authority certificate.
     *
     * @param timestamp
     *            individualDataObjectsTimeStamp, to be checked.
     * @param context
     *            the validation context.
     * @throws XMLSignatureException
     *             in case of any inconsistencies in the input data.
     *
     */
    protected void checkIndividualDataObjectsTimeStamp(IndividualDataObjectsTimeStamp timestamp,
        XMLValidateContext context) throws XMLSignatureException {
        // Same sequence as for AllDataObjectsTimeStamp: token validation, TSA PKI check, then the
        // two strict time-order comparisons.
        XAdESFormValidationResult result = validationResult;
        if (timestamp.validate(context)) {
            result.addSubResult("VALID", "IndividualDataObjectsTimeStamp",
                "individualDataObjectsTimeStamp successfully validated");
        } else {
            result.addSubResult("INVALID", "IndividualDataObjectsTimeStamp",
                "individualDataObjectsTimeStamp validation failed");
        }
        XAdESFormChecks.checkTimeStampPki(this, timestamp, result,
            "IndividualDataObjectsTimeStamp");

        Date tsTime = timestamp.getTimeStampToken().getTime();

        Date now = assumedCurrentTime();

        if (tsTime.after(now)) {
            result.addSubResult("INVALID", "IndividualDataObjectsTimeStamp",
                "IndividualDataObjectsTime ; ms " + tsTime.getTime()
                + ") must be previous to the "
                + "time when the verification is being made (" + now + "; ms "
                + now.getTime() + ")");
        }

        if (tsTime.after(signingTime_)) {
            result.addSubResult("INVALID", "IndividualDataObjectsTimeStamp",
                "individualDataObjectsTime ; ms " + tsTime.getTime()
                + ") must be previous to the" + "SigningTime (" + signingTime_
                + "; ms " + signingTime_.getTime() + ")");
        }

        // Kept keyed by token time; several time stamps with the same time are stored together as
        // an array.
        individualDataObjectsTime_.putTS(tsTime, timestamp);
    }

    /**
     * Check signatureProductionPlace. This implementation does nothing.
     *
     * @param signatureProductionPlace
     *            the signature production place, to be checked.
     */
    protected void checkSignatureProductionPlace(
        SignatureProductionPlace signatureProductionPlace) {
    }

    /**
     * Check signerRole.
     *
     * @param signerRole
     *            the signer role, to be checked.
     * @throws XMLSignatureException
     *             in case of any inconsistencies in the input data.
     */
    protected void checkSignerRole(SignerRole signerRole)
        throws XMLSignatureException {
        // A null role means the property is absent, which is allowed.
        if (signerRole == null) {
            return;
        }
        List certifiedRoles = signerRole.getCertifiedRoles();
        List claimedRoles = signerRole.getClaimedRoles();
        // An empty list counts as present, so only the case where both getters return null is
        // flagged.
        if (certifiedRoles == null && claimedRoles == null) {
            validationResult.addSubResult(
                "INVALID",
                "SignerRole",
                signerRole
                .toString()
                +  " contains a sequence of roles that "
                + "the signer can play. At least one of the two elements "
                + "ClaimedRoles or CertifiedRoles MUST be present.");
            return;
        }
        Iterator crs = null;
        // Claimed roles go to checkClaimedRole, which does nothing here, so they are accepted as
        // they are.
        if (claimedRoles != null) {
            for (crs = claimedRoles.iterator(); crs.hasNext();) {
                checkClaimedRole((ClaimedRole) crs.next());
            }
        }
        if (certifiedRoles != null) {
            for (crs = certifiedRoles.iterator(); crs.hasNext();) {
                try {
                    // Each certified role is parsed into an IAIK AttributeCertificate from what
                    // getAttributeCertificate returns; a parse failure aborts the whole validation
                    // and skips the remaining roles.
                    checkCertifiedRole(new AttributeCertificate(
                        ((CertifiedRole) crs.next()).getAttributeCertificate()));
                } catch (CertificateException e) {
                    throw new XMLSignatureException("Could not process attribute Certificate", e);
                }
            }
        }
    }

    /**
     * Check claimed role. This implementation does nothing.
     *
     * @param claimedRole
     *            the claimed role, to be checked.
     */
    protected void checkClaimedRole(ClaimedRole claimedRole) {
    }

    /**
     * Check CertifiedRole.
     *
     * @param attributeCertificate
     *            the certified role, to be checked.
     */
    protected void checkCertifiedRole(AttributeCertificate attributeCertificate) {
        try {
            // The attribute certificate's validity window is checked against signingTime_, not the
            // verification time, so one expired now but valid when signing passes.
            attributeCertificate.checkValidity(signingTime_);
        } catch (CertificateNotYetValidException e) {
            validationResult
                .addSubResult(
                "INVALID",
                "SignerRole",
                "The Attribute Certificate is not yet valid");
        } catch (CertificateExpiredException e) {
            validationResult.addSubResult("INVALID", "SignerRole",
                " The attributeCertificate is expired");

        }
    }

    /**
     * Check signingCertificates
     *
     * @param certIDs
     *            List of CertIDs to be checked.
     * @param context
     *            the validation context.
     * @throws XMLSignatureException
     *             in case of any inconsistencies in the input data.
     */
    protected void checkSigningCertificates(List certIDs,
        XMLValidateContext context) throws XMLSignatureException {

        // Each CertID is resolved and compared with the verification key in checkCertificate,
        // which may set signingCertificteUsedForVerification_.
        for (Iterator certs = certIDs.iterator(); certs.hasNext();) {
            CertID certID = (CertID) certs.next();
            X509Certificate cert = getKeyInfoKeySelectorResultCertificateBy(certID);
            checkCertificate(certID, cert, context);
        }
        // No CertID led to a certificate carrying the verification key.
        if (signingCertificteUsedForVerification_ == null) {
            validationResult.addSubResult(
                "INVALID",
                "SigningCertificate",
                signing_cert_does_not_secure_key);
        }
    }

    /**
     * Returns null; a hook for fetching a CRL by URI.
     */
    protected iaik.x509.X509CRL dereferenceUriFromCrl ( ) {
        return null;
    }

    protected iaik.x509.X509Certificate dereferenceUriFromCertID(CertID certID,
        XMLValidateContext context) throws URIReferenceException,
        CertificateException, IOException, TransformException {

        // CertID has to be usable as a URIReference for this cast; the URI is dereferenced with
        // the context's dereferencer or, if none is set, a default one.
        URIReference uriReference = (URIReference) certID;
        iaik.x509.X509Certificate dereferencedCert = null;

        URIDereferencer dereferencer = (context.getURIDereferencer() != null)
            ? context.getURIDereferencer() : new
            URIDereferencerImpl();

        Data data = dereferencer.dereference(uriReference, context);

        // a node set is decoded with the base64 transform
        if (data instanceof NodeSetData) {
            Provider delegationProvider = null;
            try {
                // The delegation provider registered for the base64 TransformService is preferred;
                // a NoSuchAlgorithmException here is wrapped in a TransformException that reports
                // it as its cause.
                delegationProvider = XSecProvider.getDelegationProvider(
                    "TransformService" + "."
                    + Transform.BASE64, null);
            } catch (NoSuchAlgorithmException e) {
                throw new TransformException() {
                    private final NoSuchAlgorithmException exception;
                    {
                        this.exception = e;
                    }

                    public Throwable getCause() { return exception; }
                };
            }

            TransformService ts = null;
            // Lookup order: the delegation provider, then the default provider search; only when
            // both fail is a TransformException thrown.
            if (delegationProvider != null) {
                try {
                    ts = TransformService.getInstance(Transform.BASE64,
                        "DOM", delegationProvider);
                } catch (NoSuchAlgorithmException e) {
                    // fall back to the default lookup
                    try {
                        ts = TransformService.getInstance(Transform.BASE64,
                            "DOM");
                    } catch (NoSuchAlgorithmException ex) {
                        throw new TransformException("Delegation provider not registered, any more.", ex);
                    }
                }
            } else {
                try {
                    ts = TransformService.getInstance(Transform.BASE64,"DOM");
                } catch (NoSuchAlgorithmException ex) {
                    throw new TransformException("Delegation provider not registered, any more.", ex);
                }
            }
            data = ts.transform(data, context);
        }
        // Only octet data is parsed as a certificate; any other data type leaves the result null.
        if (data instanceof OctetStreamData) {
            dereferencedCert = new iaik.x509.X509Certificate(
                    ((OctetStreamData)data).getOctetStream());
        }

        return dereferencedCert;
    }

    protected X509Certificate checkCertID(CertID certID,
        XMLValidateContext context) throws XMLSignatureException {
        /*
         * A certificate can be found one of
         * three ways:
         * 1.It is the one contained in the ds:KeyInfo
         * 2.It is the one referenced by the URI
         * 3.It was found elsewhere
         */
        X509Certificate selected = null;
        // The KeyInfo certificate is looked up by the serial and issuer string key built in
        // coreValidate.
        X509Certificate dsKeyInfocert = getKeyInfoKeySelectorResultCertificateBy(certID);
        // Without a URI the KeyInfo certificate wins; if there is none, findCertificateBy is
        // asked, which returns null in this class.
        if (certID.getURI() == null) {
            if (dsKeyInfocert == null) { // 3.
                selected = findCertificateBy(certID, context);
            } else { // 1.
                selected = dsKeyInfocert;
            }
        } else { // 2.
            // Each dereferencing failure only adds an INFO sub-result and leaves selected null,
            // which lets the KeyInfo certificate take over below.
            try {
                selected = dereferenceUriFromCertID(certID, context);
            } catch (URIReferenceException e) {
                validationResult.addSubResult("INFO", "SigningCertificate",
                    "Failed to dereference URI '"
                    + certID
                    .getURI());
            } catch (CertificateException e) {
                validationResult.addSubResult("INFO", "SigningCertificate",
                    "Failed to dereference URI '"
                    + certID
                    .getURI() + "'. Problem with certificate");
            } catch (TransformException e) {
                validationResult.addSubResult("INFO", "SigningCertificate",
                    "Failed to dereference URI '"
                    + certID
                    .getURI());

            } catch (IOException e) {
                validationResult.addSubResult("INFO", "SigningCertificate",
                    "Failed to dereference URI '"
                    + certID
                    .getURI() + "'. Problem with certificate");
            }
            if (selected != null) {
                // When both a dereferenced and a KeyInfo certificate exist and differ, the
                // dereferenced one is kept and the mismatch is reported as INVALID.
                if (dsKeyInfocert != null
                    && !selected.equals(dsKeyInfocert)) {
                    validationResult.addSubResult(
                        "INVALID",
                        "SigningCertificate",
                        "the digest does match the certificate dereferenced "
                        + "from " + certID.getURI()
                        + " but has discrepancies with cert from the KeyInfo");
                }
            } else if (dsKeyInfocert != null) { // could not dereference the uri
                selected = dsKeyInfocert;
            }
        }

        // Nothing could be resolved; returning null makes checkCertificate skip the key comparison
        // for this CertID.
        if (selected == null) {
            validationResult.addSubResult("INFO", "SigningCertificate",
                "nwas not able to retrieve a cert from the KeySelectorResult (ds:KeyInfo)"
                + " or via uri and now defaults to other lookup AIA etc ...");
            return null;
        }

        // The issuer name is compared through MatchDistinguishedName, not by plain string
        // equality.
        if (! MatchDistinguishedName.equals(selected.getIssuerDN(), certID.getIssuerSerial().getIssuerName())) {
            validationResult.addSubResult("INVALID", "SigningCertificate",
                "Certificate IssuerDN " + selected.getIssuerDN().getName()
                + " != " + certID.getIssuerSerial().getIssuerName() + "\n"
                + certID + "\n"
                + "does not match" + "\n");
        }

        BigInteger certIDSerial = certID.getIssuerSerial().getSerialNumber();
        BigInteger certSerial = selected.getSerialNumber();
        // A CertID without a serial number skips this check; otherwise the numbers must be equal
        // as BigIntegers.
        if ((certIDSerial != null) && !certIDSerial.equals(certSerial)) {
            validationResult.addSubResult("INVALID", "SigningCertificate",
                "Cerificate serial number does not match" + "\n"
                + certSerial + " != " + certIDSerial + "\n" + certID + "\n"
                + "does not match" + "\n" + selected);
        }

        // The digest check comes last; its sub-result follows the issuer and serial sub-results.
        return validateCertAgainstCertID(selected, certID, context);
    }

    protected X509Certificate validateCertAgainstCertID(X509Certificate selected, CertID certID, XMLValidateContext context) throws XMLSignatureException {
        try {
            // The CertID's digest is computed over the certificate's DER encoding, presented as an
            // OctetStreamData with the pkix-cert MIME type and the context's base URI.
            if (certID.validate(context, new OctetStreamData(
                    new ByteArrayInputStream(selected.getEncoded()),
                    context.getBaseURI(), "application/pkix-cert"))) {
                validationResult.addSubResult("VALID", "SigningCertificate",
                    "The certId successfully secures the certificate");
                return selected;
            } else {
                validationResult
                    .addSubResult(
                    "INVALID",
                    "SigningCertificate",
                    "the digest does not match the certificate");
                // The certificate is returned even when the digest does not match, so the caller
                // still compares its key; only an encoding failure yields null.
                return selected;
            }
        } catch (CertificateEncodingException e) {
            validationResult.addSubResult("INCOMPLETE", "SigningCertificate",
                "certId could not be checked");
            return null;
        }
    }

    /**
     * Check a CertID.
     *
     * @param certID
     *            the cert ID.
     * @param cert
     *            the certificate corresponding to the CertID.
     * @param context
     *            the validation context.
     * @throws XMLSignatureException
     *
     */
    protected void checkCertificate(CertID certID, X509Certificate cert,
        XMLValidateContext context) throws XMLSignatureException {

        // The certificate passed in is not consulted here; checkCertID resolves the certificate
        // again from the CertID.
        X509Certificate selected = checkCertID(certID, context);

        // check if the key of the selected certificate matches
        // the key used for the signature validation
        if (selected != null) {
            // Keys are compared by their encoded bytes against the key from the signature's own
            // KeySelectorResult; the first matching certificate is kept and each later match adds
            // INVALID.
            if (Arrays.equals(
                    selected.getPublicKey().getEncoded(),
                    keySelectorResult.getKey().getEncoded())) {
                if (this.signingCertificteUsedForVerification_ == null) {
                    this.signingCertificteUsedForVerification_ =
                        selected;
                } else {
                    validationResult.addSubResult("INVALID", "SigningCertificate",
                        "More than one certificate referred to by a CertID"
                        + "match the key used for verification");
                }
            }
        }
    }

    /**
     * Looks up a certificate for the given CertID by other means. This
     * implementation finds none and returns null.
     */
    protected X509Certificate findCertificateBy(CertID certID,
            XMLValidateContext context) throws XMLSignatureException {
        // Returns null, so a CertID without URI and without a matching KeyInfo certificate stays
        // unresolved.
        return null;
    }

    protected void certificatePKIvalidation(Object sigCert, X509Certificate[] otherCerts, X509CRL[] otherCRLs, OCSPResponse[] otherOCSPs, Object[] otherData, boolean useOtherDataOnly, boolean[] keyUsage) throws XMLSignatureException{
        // BES validates the path at the signing time; other forms can override this to choose a
        // different time.
        certificatePKIvalidationAtSigningTime(sigCert, otherCerts, otherCRLs, otherOCSPs,
                otherData, useOtherDataOnly, keyUsage);
    }

    protected void certificatePKIvalidationAtSigningTime(Object sigCert, X509Certificate[] otherCerts, X509CRL[] otherCRLs, OCSPResponse[] otherOCSPs, Object[] otherData, boolean useOtherDataOnly, boolean[] keyUsage) throws XMLSignatureException{
        // With no path validator configured, no PKI check runs and no sub-result is added.
        if (certificatePathValidator_ == null) {
            return;
        }
        // The boolean is true on failure, so the first branch records INVALID.
        if (certificatePKIvalidation(signingTime_,
                sigCert, otherCerts, otherCRLs, otherOCSPs, otherData,
                useOtherDataOnly, null)) {
            validationResult.addSubResult("INVALID", "SigningCertificate",
                 "PKI verification at " + signingTime_ + " of endEntity failed");
        } else {
            validationResult.addSubResult("VALID", "SigningCertificate",
                "PKI verification at " + signingTime_ + " of endEntity was successful");
        }
    }

    /**
     * Null entries are skipped once a non-null minimum exists; a leading null is replaced by the
     * next element. For {2000 ms, 1500 ms} the result is 1500 ms, for {null, 1500 ms} it is 1500
     * ms, and an empty array gives null.
     */
    protected static Date minDate (Date[] array) {
        Date min = null;

        for (int i = 0; i < array.length; i++) {
            if ((min == null) || ((array[i] != null) && array[i].before(min))) {
                min = array[i];
            }
        }

        return min;
    }

    /**
     * Mirror of minDate: for {1000 ms, 3000 ms} the result is 3000 ms; an empty array gives null.
     */
    protected static Date maxDate (Date[] array) {
        Date max = null;

        for (int i = 0; i < array.length; i++) {
            if ((max == null) || ((array[i] != null) && array[i].after(max))) {
                max = array[i];
            }
        }

        return max;
    }

    protected void certificatePKIvalidationAtUpperBoundary(Object sigCert, X509Certificate[] otherCerts, X509CRL[] otherCRLs, OCSPResponse[] otherOCSPs, Object[] otherData, boolean useOtherDataOnly, boolean[] keyUsage) throws XMLSignatureException {
        if (certificatePathValidator_ == null) {
            return;
        }
        // The check time is the earlier of the assumed now and the certificate's notAfter; for now
        // 2000 ms and notAfter 1500 ms the path is validated at 1500 ms, while a CertID end entity
        // keeps now.
        Date timeTobeValidated = assumedCurrentTime();
        if (sigCert != null && sigCert instanceof X509Certificate) {
            timeTobeValidated = minDate(new Date[]{
                timeTobeValidated,
                ((X509Certificate)sigCert).getNotAfter()});
        }
        if (certificatePKIvalidation(timeTobeValidated,
                sigCert, otherCerts, otherCRLs, otherOCSPs, otherData,
                useOtherDataOnly, null)) {
            validationResult.addSubResult("INVALID", "SigningCertificate",
                 "PKI verification at " + signingTime_ + " of endEntity failed");
        } else {
            validationResult.addSubResult("VALID", "SigningCertificate",
                "PKI verification at " + signingTime_ + " of endEntity was successful");
        }
    }

    /**
     * Do a simple PKI check
     *
     * @param timeTobeValidated the time at which the path is validated
     * @param sigCert the end entity, a X509 certificate or a CertID
     * @param otherCerts candidate CA certs
     * @param otherCRLs candidate CA CRLs
     * @param otherOCSPs candidate CA OCSPs
     * @return true if the validation failed or could not be performed, false
     *         if it succeeded
     * @throws XMLSignatureException
     */
    protected boolean certificatePKIvalidation(Date timeTobeValidated,
            Object sigCert, X509Certificate[] otherCerts, X509CRL[] otherCRLs,
            OCSPResponse[] otherOCSPs, Object[] otherData,
            boolean useOtherDataOnly, boolean[] keyUsage)
            throws XMLSignatureException {

        try {
            CertificatePathValidationResult pathValidationResult = null;
            // The validator has separate entry points for a certificate and for a CertID; any
            // other type, including null, throws, and the catch below turns that into a failure.
            if (sigCert instanceof X509Certificate) {
                pathValidationResult = certificatePathValidator_.
                        validateCertificate(timeTobeValidated, (X509Certificate)sigCert,
                        otherCerts, otherCRLs, otherOCSPs, otherData,
                        useOtherDataOnly, keyUsage);
            } else if (sigCert instanceof CertID) {
                pathValidationResult = certificatePathValidator_.
                        validateCertificate(timeTobeValidated, (CertID)sigCert,
                        otherCerts, otherCRLs, otherOCSPs, otherData,
                        useOtherDataOnly, keyUsage);
            } else {
                throw new XMLSignatureException("EndEntity is neither a X509 certificate nor a XAdES CertID.");
            }
            // Results are keyed by the check time in a HashMap, so a second check at the same
            // instant replaces the earlier result.
            checkingTimeToPkiResult_.put(timeTobeValidated, pathValidationResult);

            // Failure means no result, an invalid certificate path or an invalid key usage.
            return pathValidationResult == null
                    || !pathValidationResult.isCertificateValid()
                    || !pathValidationResult.isKeyUsageValid();
        } catch (Exception e) {
            // Every exception, including the one thrown above for an unsupported end entity,
            // counts as a failed validation rather than propagating.
            return true;
        }
    }

    /**
     * Reports a missing certificate validation result.
     */
    protected void checkIfCertificatesAreNotFromStore(
        X509Certificate[] certificates, List certificatesFromValidation) {
        List certs = Arrays.asList(certificates);
        // Only a null validation list is reported.
        if (certificatesFromValidation == null) {
            validationResult.addSubResult("INVALID", "SigningCertificate",
                "No Certificate validation result");
        } else {
            int i = 0;
            for (Iterator it = certificatesFromValidation.iterator(); it.hasNext();){
                Object aCertFromValidation = it.next();
                if (i > 0) {
                    if (! certs.contains(aCertFromValidation)) {
                    }
                }
                i++;
            }

        }
    }

    /**
     * Check a list of CommitmentTypeIndications
     *
     * @param commitmentTypeIndications
     *            the signer commitments
     * @param references
     *            the references
     * @param context
     *            the signature validation context.
     */
    protected void checkCommitmentTypeIndications(CommitmentTypeIndication[] commitmentTypeIndications, List references, XMLValidateContext context) {

        // No commitments means nothing to check and no sub-result.
        if (commitmentTypeIndications == null || commitmentTypeIndications.length == 0) {
            return;
        }

        // Maps each ds:Reference DOM node to its ReferenceImpl so a dereferenced ObjectReference
        // can be matched back to a reference; every reference must be a ReferenceImpl for the cast
        // to succeed.
        Map refsMap = new HashMap();

        for (Iterator refIter = references.iterator(); refIter.hasNext();) {
            ReferenceImpl ref = (ReferenceImpl) refIter.next();
            refsMap.put(ref.getNode(), ref);
        }

        // all Reference elements included by
        // ObjectReference are then qualified
        URIDereferencer dereferencer = (context.getURIDereferencer() != null)? context.getURIDereferencer() : new URIDereferencerImpl();

        for (int i = 0; i < commitmentTypeIndications.length; i++) {
            CommitmentTypeIndication cTI = commitmentTypeIndications[i];
            // Commitments covering all signed data objects are skipped entirely, including the
            // hook call below.
            if (!cTI.isAllSignedDataObjects()) {
                URIReference[] objectReferences = null;
                try {
                    // A missing ObjectReference list throws NullPointerException and marks the
                    // commitment INVALID; an empty list passes with an empty qualRefs array.
                    List objectReferencesList = commitmentTypeIndications[i].getObjectReferences();
                    objectReferences = new URIReference[objectReferencesList.size()];
                    objectReferencesList.toArray(objectReferences);
                } catch (NullPointerException e) {
                    validationResult.addSubResult("INVALID","CommitmentTypeIndication", commitmentTypeIndications[i]
                        + "MUST have at least one ObjectReference. ");
                    continue;
                }

                ReferenceImpl[] qualRefs = new ReferenceImpl[objectReferences.length];
                for (int k = 0; k < objectReferences.length; k++) {
                    URIReference ref = objectReferences[k];
                    NodeSetData data = null;

                    // 1st check ref is within bounds of the doc
                    try {
                        // A dereference result that is not a NodeSetData raises
                        // ClassCastException, which is reported as pointing outside the document.
                        data = (NodeSetData) dereferencer.dereference(ref, context);
                    } catch (ClassCastException e) {
                        validationResult
                        .addSubResult("INVALID","CommitmentTypeIndication","A CommitmentTypeIndication has "
                            + "an ObjectReference ("
                            + ref.getURI() + ") "
                            + "attribute that MUST refer to a ds:Reference element "
                            + "of the ds:Signature, but it dereferences "
                            + "outside the document");
                        continue;
                    } catch (URIReferenceException e) {
                        validationResult.addSubResult(
                            "INVALID",
                            "CommitmentTypeIndication",
                            "A CommitmentTypeIndication has "
                                + "an ObjectReference ("
                                + ref.getURI() + ") "
                                + "attribute that MUST "
                                + "reference the ds:Reference element of the ds:Signature "
                                + "corresponding with the data object qualified by this "
                                + "property.");
                        continue;
                    }

                    // Only the first node of the dereferenced set is taken; it must be one of the
                    // signature's ds:Reference elements.
                    Node node = (Node) data.iterator().next();
                    if (!refsMap.containsKey(node)) {
                        validationResult
                            .addSubResult(
                                "INVALID",
                                "CommitmentTypeIndication",
                                "A CommitmentTypeIndication has "
                                    + "an ObjectReference ("
                                    + ref.getURI() + ") "
                                    + "attribute that MUST "
                                    + "reference the ds:Reference element of the ds:Signature "
                                    + "corresponding with the data object qualified by this "
                                    + "property, but it dereferences "
                                    );
                        continue;
                    }
                    // Slots for ObjectReferences that failed above stay null, so the hook may
                    // receive an array with null entries.
                    qualRefs[k] = (ReferenceImpl) refsMap.get(node);
                }
                checkCommitmentTypeIndication(cTI, qualRefs, context);
            }
        }
    }

    /**
     * This method is called for each CommitmentTypeIndication that should be
     * checked
     *
     * @param commitmentTypeIndication
     *            the commitment
     * @param objects
     *            the corresponding signed objects that are claimed to be
     *            committed to.
     * @param context
     *            the signature validation context.
     * @return true This implementation will do no checking and always returns
     *         true.
     */
    protected boolean checkCommitmentTypeIndication(CommitmentTypeIndication
        commitmentTypeIndication, ReferenceImpl[] objects, XMLValidateContext
        context) {
        // subclasses may add further checks here
        return true;
    }

    /**
     * Returns if the base tests should be run.
     */
    protected boolean dataObjectFormatsPreChecks(DataObjectFormat[] dataObjectFormats, List references ) {
        // Returning false makes checkDataObjectFormats skip everything, including
        // dataObjectFormatPostChecks.
        if (dataObjectFormats == null || dataObjectFormats.length == 0) {
            return false;
        }

        return true;
    }

    /**
     * This method is called for a List of References that are still remaining after the
     * formats have been checked against it. This implementation does nothing.
     *
     * @param remaining
     *            the References that are left after matching formats
     *            against ObjectReference attributes
     */
    protected void dataObjectFormatPostChecks(List remaining) {
    }

    /**
     * Checks the DataObjectFormats against the references of the signature.
     * Nothing is checked if
     * {@link #dataObjectFormatsPreChecks(DataObjectFormat[],List)} returns
     * false. For each format referring to a reference
     * {@link #checkDataObjectFormatAdditionalRules(DataObjectFormat,ReferenceImpl,XMLValidateContext)}
     * is called, and at the end {@link #dataObjectFormatPostChecks(List)} with
     * the references no format referred to.
     *
     * @param dataObjectFormats
     *            data object formats
     * @param references
     *            the signed objects
     * @param context
     *            the signature validation context.
     * @throws TransformException
     * @throws URIReferenceException
     */
    protected void checkDataObjectFormats(DataObjectFormat[] dataObjectFormats,
        List references, XMLValidateContext context)
        throws URIReferenceException, TransformException {

        if ( ! dataObjectFormatsPreChecks(dataObjectFormats, references)) {
            return;
        }

        // Starts with every reference; each reference matched by a format is removed, and what is
        // left goes to dataObjectFormatPostChecks.
        LinkedList remaining = new LinkedList(references);

        Map refsMap = new HashMap();
        for (Iterator i = references.iterator(); i.hasNext();) {
            ReferenceImpl ref = (ReferenceImpl) i.next();
            refsMap.put(ref.getNode(), ref);
        }

        // The context's dereferencer is used when set, otherwise a default one.
        URIDereferencer dereferencer = (context.getURIDereferencer() != null) ?
            context.getURIDereferencer() : new URIDereferencerImpl();

        for (int i = 0; i < dataObjectFormats.length; i++) {
            DataObjectFormat dOF = dataObjectFormats[i];
            URIReference ref = dOF.getObjectReference();
            if (ref == null) {
                validationResult.addSubResult("INVALID", "DataObjectFormat",
                "ObjectReference is mandatory for dataObjectFormats");
                continue;
            }
            ReferenceImpl impl = null;
            NodeSetData ns = null;
            // 1st check ref is within bounds of the doc
            try {
                // A dereference result that is not a node set counts as pointing outside the
                // document.
                ns = (NodeSetData) dereferencer.dereference(ref, context);
            } catch (ClassCastException e) {
                validationResult.addSubResult("INVALID", "DataObjectFormat",
                    "dataObjectFormats has a mandatory ObjectReference ("
                    +  ref.getURI()
                    + ") attribute and "
                    + "MUST reference the ds:Reference element of the ds:Signature, "
                    + "but it dereferences " + "outside the document");
                continue;
            } catch (URIReferenceException e) {
                validationResult.addSubResult(
                    "INVALID",
                    "DataObjectFormat",
                    "dataObjectFormats has a mandatory ObjectReference ("
                        +  ref.getURI()
                        + ") "
                        + "attribute and "
                        + "MUST reference the ds:Reference element of the ds:Signature "
                        + "corresponding with the data object qualified by this "
                        + "property.");
                continue;
            }

            // The first node of the set is looked up among the ds:Reference nodes; no match leaves
            // impl null and removing null leaves remaining as it was.
            Node node = (ns == null) ? null : (Node) ns.iterator().next();
            impl = (node == null) ? null : (ReferenceImpl) refsMap.get(node);
            remaining.remove(impl);
            if ( impl == null) {
                validationResult.addSubResult("INVALID", "DataObjectFormat",
                "dataObjectFormats has a mandatory ObjectReference ("
                + ref.getURI()
                + ") attribute and "
                + "MUST reference the ds:Reference element of the ds:Signature "
                + "corresponding with the data object qualified by this "
                + "property.");
            } else {
                // compare MimeType and Encoding with those of a referenced ds:Object
                String mimeType = dOF.getMIMEType();
                String encoding = dOF.getEncoding();
                if (mimeType != null || encoding != null) {
                    // The reference is dereferenced with its transforms cut at the first
                    // canonicalization, base64 or XSLT transform, to reach the data object as a
                    // node set before it is turned into octets.
                    Data dereferenced = trimTransforms(impl).dereference(context);
                    // for octets use the referenced data before the transforms
                    if (dereferenced instanceof OctetStreamData ) {
                        // If the trimmed result is already octets, the reference's untransformed
                        // data is used instead, from the cached dereferenced data when available.
                        if (impl.getDereferencedData() == null) {
                            dereferenced = impl.dereferenceButDontTransform(context);
                        } else {
                            dereferenced = impl.getDereferencedData();
                        }
                    }
                    if (dereferenced instanceof NodeSetData ) {
                        NodeSetData nodes = (NodeSetData) dereferenced;
                        Element dataObjectNode = null;
                        try {
                            // A first node that is not an element gives nothing to compare; an
                            // empty node set is reported as INCOMPLETE.
                            dataObjectNode = (Element) nodes.iterator().next();
                        } catch (ClassCastException e) {
                            // not an element, nothing to compare
                        } catch (NoSuchElementException e1) {
                            validationResult.addSubResult("INCOMPLETE", "DataObjectFormat",
                            DataObjectFormat_dsReference_does_not_refer_to_anything);
                        }
                        if (dataObjectNode != null) {
                            // check Ns
                            if (XMLSignature.XMLNS.equals(dataObjectNode .getNamespaceURI())
                                    && "Object".equals(
                                    dataObjectNode.getLocalName())) {

                                Attr mime = dataObjectNode.getAttributeNodeNS(null,
                                        "MimeType");
                                // A ds:Object without the attribute takes the format's own value,
                                // so only a present and different attribute is flagged; format
                                // MimeType text/xml with no MimeType on the Object passes.
                                String objectMimeType = ( mime != null)?
                                        mime.getValue() : mimeType;

                                if (mimeType != null) {
                                    if (! mimeType.equals(objectMimeType)) {
                                        validationResult.addSubResult(
                                            "INVALID","DataObjectFormat",
                                            "dataObjectFormats has a mandatory ObjectReference ("
                                             +  ref.getURI() + ") and "
                                            + "If  it refers to a ds:Reference that in "
                                            + "turn refers to a ds:Object, "
                                            + "the verifier should check "
                                            + "that the MimeType attribute is equal in both elements.");
                                    }
                                }
                                Attr enc = dataObjectNode.getAttributeNodeNS(null,
                                        "Encoding");
                                // Encoding follows the same rule as MimeType: a missing attribute
                                // on the ds:Object counts as a match.
                                String objectEncoding = ( enc != null)?
                                        enc.getValue() : encoding;

                                if (encoding != null) {
                                    if (! encoding.equals(objectEncoding)) {
                                        validationResult.addSubResult(
                                            "INVALID","DataObjectFormat",
                                            "dataObjectFormats has a mandatory ObjectReference ("
                                             +  ref.getURI() + ") and "
                                            + "If  it refers to a ds:Reference that in "
                                            + "turn refers to a ds:Object, "
                                            + "the verifier should check "
                                            + "that Encoding attribute is equal in both elements.");
                                    }
                                }
                            }
                        }
                    }

                }
                // at least one of Description, ObjectIdentifier and MimeType is required
                if ( mimeType == null
                    && dOF.getDescription() == null
                    && dOF.getObjectIdentifier() == null
                    ) {
                    validationResult.addSubResult("INCOMPLETE","DataObjectFormat",
                        "dataObjectFormats at least one element of "
                        + "Description, ObjectIdentifier and "
                        + "MimeType MUST be present within the property.");
                }
                // Called only for formats whose ObjectReference resolved to a reference.
                checkDataObjectFormatAdditionalRules(dOF, impl, context);

                if (!refsMap.containsKey(node)) {
                    validationResult.addSubResult("INVALID", "DataObjectFormat",
                        "dataObjectFormat contains a mandatory ObjectReference ("
                        +  ref.getURI() + ") "
                        + "attribute that "
                        + "MUST reference the ds:Reference element of the ds:Signature "
                        + "corresponding with the data object qualified by this "
                        + "property.");
                }
            }
        } // end for
        // Receives the references no format referred to.
        dataObjectFormatPostChecks(remaining);
    }

    protected void checkDataObjectFormatAdditionalRules(DataObjectFormat df, ReferenceImpl ref, XMLValidateContext context) {
        // subclasses may add further checks here
    }

    /**
     * Called from the field initializer of verificationTransactionTime_, so an override runs while
     * the object is being constructed, before a subclass's own fields are initialised.
     */
    protected Date getNow() {
        return new Date();
    }

    /**
     * Used when the signature has no SigningTime; the signing time then equals the verification
     * time and the future-time check passes.
     */
    protected Date assumeSigningTime() {
        return assumedCurrentTime();
    }

    /**
     * Returns the time that is assumed as the current time of this
     * verification.
     * @return now
     */
    protected Date assumedCurrentTime() {
        // Fixed when the instance is created, so every comparison with "now" in one instance uses
        // the same instant.
        return verificationTransactionTime_;
    }

    /**
     * Sets signingTime_ from the claimed SigningTime or the assumed time; a claim of 3000 ms
     * against a verification time of 2000 ms is INVALID, equal times are VALID because Date.after
     * is strict.
     */
    protected void checkSigningTime(SigningTime claimTime) {
        if (claimTime == null) {
            signingTime_ = assumeSigningTime();
        } else {
            signingTime_ = claimTime.getDate();
        }
        Date now = assumedCurrentTime();
        if (signingTime_.after(now)) {
            validationResult.addSubResult("INVALID", "SigningTime",
                claimTime + " is in the future; current time is " + now);
        } else {
            validationResult.addSubResult("VALID", "SigningTime",
                (claimTime != null? claimTime : signingTime_)
                    + " is in the past; current time is " + now);
        }
    }

    /**
     * The path validator may be null; every PKI step then returns without checking or recording
     * anything.
     */
    public BES(XAdESCertificatePathValidator certificatePathValidator) {
        validationResult = new XAdESFormValidationResult("BES");
        certificatePathValidator_ = certificatePathValidator;
    }

    /**
     * Returns the live result object that validate fills in.
     */
    public XAdESFormValidationResult getResult() {
        return validationResult;
    }

    /**
     * Does nothing in this form.
     *
     * @param reason the reason
     */
    public void addExternalIncompleteReason(String reason) {
    }

    protected SortedDateToXAdESTimeStampMapWithOverflow signatureTimeStampTime_ = null;
    protected SortedDateToXAdESTimeStampMapWithOverflow archiveTimeStampTime_ = null;

    protected List certValues_;
    protected List revocationValues_;
    protected List ocspValues_;
    protected List attrCerts_;
    protected List attrRevocation_;
    protected List attrOCSP_;

    /**
     * The result collected while validating a signature for BES.
     */
    private XAdESFormValidationResult validationResult;

    /**
     * Set by checkSigningTime and read by the time stamp, certified-role and PKI checks; it is
     * null until validate has reached that step.
     */
    protected Date signingTime_;

    /**
     * Initialised through getNow at construction and returned by assumedCurrentTime.
     */
    protected Date verificationTransactionTime_ = getNow();

    /**
     * The key selector result of the signature's own validation; checkCertificate compares CertID
     * certificates against its key.
     */
    private KeySelectorResult keySelectorResult;
    /**
     * Result of selecting the key again from ds:KeyInfo with BESKeySelectorImpl; its certificates
     * and CRLs feed the lookup maps and the supplemental PKI data.
     */
    protected X509KeySelectorResult dsKeyInfokeySelectorResult_;

    /**
     * Keys are "serial\issuer" strings; two KeyInfo certificates with the same key leave only the
     * last one stored.
     */
    protected SortedMap issuerSerialToKeyInfoCertificates_ = new TreeMap();
    /**
     * Keys are "issuer\thisUpdate ms\CRL number" strings built by getCRLIdentifier.
     */
    protected SortedMap crlIdToCrls_ = new TreeMap();

    /**
     * The key the signature was actually verified with, set in coreValidate.
     */
    protected Key keyUsedForVerification_;

    /**
     * The identified signing certificate; set at most once by the first matching candidate, and
     * later matches are reported instead of replacing it.
     */
    protected Object signingCertificteUsedForVerification_;
    /**
     * Its entries are placed first among the supplemental certificates passed to path validation.
     */
    protected List signingCertifictesUsedForVerification_ = new ArrayList();

    /**
     * PKI results by check time, written only when the validator returned without exception.
     */
    protected Map checkingTimeToPkiResult_ = new HashMap();
    /**
     * Data-object time stamps by token time, filled while the time stamp checks run.
     */
    protected SortedDateToXAdESTimeStampMapWithOverflow allDataObjectsTime_ = new SortedDateToXAdESTimeStampMapWithOverflow();
    protected SortedDateToXAdESTimeStampMapWithOverflow individualDataObjectsTime_ = new SortedDateToXAdESTimeStampMapWithOverflow();

    protected XAdESCertificatePathValidator certificatePathValidator_;

    public static final String dsig_core_validation = "XMLDSig core " +
            "validation successful, other XAdES and PKI checks follow";

    final public static String dsig_core_validation_failed =
            "XMLDSig core validation failed";

    /**
     * The signature value has to be computed over the data objects and the
     * whole set of signed properties. If the SigningCertificate element is not
     * present, the ds:KeyInfo element has to include a ds:X509Data containing
     * the signing certificate and has to be referenced by a ds:Reference of
     * the ds:SignedInfo.
     */
    final public static String dsSignedInfo_does_not_cover_xadesSignedProperties =
            "ds:SignedInfo does not cover xadesSignedProperties\n" +
                "In a XAdES-BES the signature value SHALL be computed in the " +
                "usual way of XMLDSIG over the data object(s) to be signed and " +
                "on the whole set of signed properties when present " +
                "(SignedProperties element).";

    public static String dsSignedInfo_does_cover_xadesSignedProperties =
            "The XAdES-BES signature covers the whole set of signed " +
                "properties (SignedProperties element).";

    public static final String neither_SigingCert_nor_secured_KeyInfo =
            "A XAdES-BES signature MUST, in consequence, contain at " +
            "least one of the following elements: " +
                "SigningCertificate, " +
                "ds:KeyInfo/ds:X509Data/ds:X509Certificate containing the " +
                    "signing certificate";


    public static final String no_SigningCertificate =
            "If SigningCertificate element is not present in the " +
                    "signature, then the following restriction applies: ";

    public static final String no_dsKeyInfo_dsX509Data_dsX509Certificate =
            "the ds:KeyInfo element MUST include a ds:X509Data containing " +
               "the signing certificate;";

    public static final String dsSignedInfo_does_not_cover_dsKeyInfo =
            "the ds:SignedInfo element MUST contain a ds:Reference element " +
                "referencing ds:KeyInfo, so that the latter is included in the " +
                "signature value computation. In this way, the signing " +
                "certificate is secured by the signature.;";

    public static final String dsSignedInfo_does_cover_dsKeyInfo =
            "the ds:SignedInfo element contains a ds:Reference element " +
                "referencing ds:KeyInfo, so that the latter is included in the " +
                "signature value computation. In this way, the signing " +
                "certificate is secured by the signature.";

    public static final String signingCertificate_not_valid =
            "SigningCertificate not valid";

    public static final String signing_cert_does_not_secure_key =
            "none of the SigningCertificate's entries secures the actual key " +
                "used for verification.";

    public static final String DataObjectFormat_dsReference_does_not_refer_to_dsObject =
            "DataObjectFormat should refer to a ds:Reference " +
                "that in turn refers to a ds:Object, the verifier should check " +
                "that attributes MimeType and Encoding are equal in both elements.";

    public static final String DataObjectFormat_dsReference_does_not_refer_to_anything =
            "DataObjectFormat referring to a ds:Reference " +
                "that in turn refers nothing.";

    /**
     * A TreeMap ordered by Date whose values are arrays, so several time stamps with the same time
     * are kept together instead of replacing each other; plain put and get are blocked so values
     * always stay XAdESTimeStamp arrays.
     */
    protected static class SortedDateToXAdESTimeStampMapWithOverflow extends TreeMap {

        private static final long serialVersionUID = -8891210913701231681L;

        /**
         * Not supported, use {@link #putTS(Date, XAdESTimeStamp)} instead.
         *
         * @throws UnsupportedOperationException
         */
        public Object put(Object key, Object value) {
            // Blocked so no value other than a time stamp array can be stored.
            throw new UnsupportedOperationException("use " +
                    "#putTS(Date key, Object value) instead");
        }


        public Object get (Object key) {
            throw new UnsupportedOperationException("use " +
                    "getTS(Date key) instead");
        }

        public XAdESTimeStamp[] putTS(XAdESTimeStamp ts) {
            // Keys the time stamp by the time inside its token.
            return putTS(ts.
                    getTimeStampToken().getTime(), ts);
        }

        /**
         * Appends by copying into an array one longer; returns the previous array or null. Two
         * stamps at 1000 ms: the first call returns null, the second returns the one-element array
         * and stores two elements.
         */
        public XAdESTimeStamp[] putTS(Date key, XAdESTimeStamp ts) {
            XAdESTimeStamp[] array = (XAdESTimeStamp[]) super.get(key);

            if (array != null) {
                XAdESTimeStamp[] copyArray = new XAdESTimeStamp[array.length + 1];
                System.arraycopy(array, 0, copyArray, 0, array.length);
                copyArray[array.length] = ts;
                array = copyArray;
            } else {
                array = new XAdESTimeStamp[]{ts};
            }

            return (XAdESTimeStamp[]) super.put(key, array);
        }

        public XAdESTimeStamp[] getTS(Date key) {
            return (XAdESTimeStamp[]) super.get(key);
        }

        /**
         * Latest time stored; like TreeMap.lastKey it throws NoSuchElementException on an empty
         * map.
         */
        public Date lastKeyTS() {
            return (Date) super.lastKey();
        }
    }

    /**
     * Certificates offered to the path validator: the list field first, then every certificate
     * from ds:KeyInfo; needs coreValidate to have set dsKeyInfokeySelectorResult_.
     */
    protected X509Certificate[] getSigningCertificteSupplementalCertificates() {
        List aCollection = new ArrayList();
        aCollection.addAll(signingCertifictesUsedForVerification_);
        aCollection.addAll(dsKeyInfokeySelectorResult_.getCertificates());
        return (X509Certificate[]) aCollection.toArray(
            new X509Certificate[aCollection.size()]);
    }

    /**
     * The CRLs found in ds:KeyInfo.
     */
    protected X509CRL[] getSigningCertificteSupplementalCrls() {
        List aCollection = dsKeyInfokeySelectorResult_.getCRLs();
        return (X509CRL[]) aCollection.toArray(
            new X509CRL[aCollection.size()]);
    }

    /**
     * No OCSP responses in BES; forms with revocation values can override this.
     */
    protected OCSPResponse[] getSigningCertificteSupplementalOcsps() {
        return new OCSPResponse[0];
    }

    public Object[] getSigningCertificteSupplementalOthers() {
        return new Object[0];
    }

    /**
     * False lets the path validator use sources beyond the supplemental data.
     */
    protected boolean getUseSupplementalDataOnly() {
        return false;
    }

    /**
     * Returns the latest time of the data objects time stamps checked so far.
     *
     * @return the latest time, or null if no such time stamp was checked
     */
    protected Date getLatestDataObjectTime() {
        // The later of the two maps' last keys; individual latest 2000 ms and all-objects latest
        // 3000 ms give 3000 ms, and null means no data-object time stamp was checked.
        Date latest = null;
        if (!individualDataObjectsTime_.isEmpty()) {
            latest = (Date) individualDataObjectsTime_.lastKey();
        }
        if (!allDataObjectsTime_.isEmpty()) {
            Date allDataObjectsLatest = (Date) allDataObjectsTime_.lastKey();
            if (latest == null || allDataObjectsLatest.after(latest)) {
                latest = allDataObjectsLatest;
            }
        }
        return latest;
    }

    protected void coreValidate(
        XAdESSignature signature, XMLValidateContext context) throws XMLSignatureException {
        try {
            // validate runs first so the key selector result is available; an invalid signature
            // still goes on to collect KeyInfo data and is recorded as INVALID.
            boolean valid = signature.validate(context);
            keyUsedForVerification_ = signature.getKeySelectorResult()
                .getKey();

            keySelectorResult = signature.getKeySelectorResult();
            if (keySelectorResult instanceof X509KeySelectorResult) {
                ( (X509KeySelectorResult)
                    keySelectorResult).getCertificates();
                ( (X509KeySelectorResult)
                    keySelectorResult).getCRLs();
            }
            // A fresh BESKeySelectorImpl selects from ds:KeyInfo again, regardless of the
            // context's key selector, so its certificates and CRLs can be indexed; the cast
            // requires an X509KeySelectorResult.
            try {
                // select the key again from the ds:KeyInfo to collect its
                // certificates and crls
                dsKeyInfokeySelectorResult_ = (X509KeySelectorResult)
                    new BESKeySelectorImpl().
                    select(signature.getKeyInfo(), KeySelector.Purpose.VERIFY,
                        signature.getSignedInfo().getSignatureMethod(), context);

                // Indexes the KeyInfo certificates by "serial\issuer" so CertIDs can be matched by
                // getKeyInfoKeySelectorResultCertificateBy.
                for (Iterator iter = dsKeyInfokeySelectorResult_.getCertificates().iterator(); iter.hasNext(); ) {
                    X509Certificate aCert = (X509Certificate )iter.next();
                    issuerSerialToKeyInfoCertificates_.
                        put(getIssuerSerial(aCert), aCert);
                }
                for (Iterator iter = dsKeyInfokeySelectorResult_.getCRLs().iterator(); iter.hasNext(); ) {
                    X509CRL aCRL = (X509CRL )iter.next();
                    crlIdToCrls_.put(getCRLIdentifier(aCRL), aCRL);
                }
            } catch(KeySelectorException e) {
                // Key selection failures are rethrown as XMLSignatureException and then hit the
                // catch below.
                throw new XMLSignatureException(e);
            }
            if (valid) {
                validationResult
                    .addSubResult(
                    "VALID",
                    "CoreValidation",
                    dsig_core_validation);
            } else {
                validationResult
                    .addSubResult("INVALID", "CoreValidation", dsig_core_validation_failed);
            }
        } catch (XMLSignatureException e) {
            validationResult.addSubResult("INCOMPLETE", "CoreValidation",  dsig_core_validation_failed + " cannot proceed checking");
            throw e;
        }
    }

    /**
     * Builds "serial\issuer" with the issuer in RFC 2253 form; serial 42 gives "42\" followed by
     * the issuer string. The issuer must be an IAIK Name for the cast to succeed.
     */
    protected String getIssuerSerial(X509Certificate aCert) throws XMLSignatureException {
        try {
            return
                new StringBuffer().
                    append(aCert.getSerialNumber().toString()).
                    append("\\").
                    append(((Name) aCert.getIssuerDN()).getRFC2253String()).
                    toString();
        } catch (RFC2253NameParserException e) {
            throw new XMLSignatureException("Could not generate a comparison Key", e);
        }
    }

    /**
     * Same layout as getIssuerSerial, but the issuer name is used as the CertID holds it, so a
     * lookup only hits when both strings are identical.
     */
    private String serializeIssuerSerial(IssuerSerial issuerSerial) {
        return
            new StringBuffer().
                append(issuerSerial.getSerialNumber().toString()).
                append("\\").
                append(issuerSerial.getIssuerName()).
                toString();
    }

    /**
     * Returns null when no KeyInfo certificate has the same serial and issuer string.
     */
    protected X509Certificate getKeyInfoKeySelectorResultCertificateBy(CertID certID){
        return (X509Certificate ) issuerSerialToKeyInfoCertificates_.
                           get(serializeIssuerSerial(certID.getIssuerSerial()));
    }

    /**
     * Reads the CRLNumber extension through IAIK's CRL class; without the extension the number is
     * null and appears as "null" in the identifier string.
     */
    protected static BigInteger getCrlNumber(X509CRL crl) throws XMLSignatureException {
        try {
           CRLNumber cRLNumber = (CRLNumber) ((iaik.x509.X509CRL)crl).
                   getExtension(CRLNumber.oid);
           BigInteger number = null;
           if (cRLNumber != null) {
               number = cRLNumber.getCRLNumber();
           }
           return number;
       } catch (X509ExtensionInitException e) {
           throw new XMLSignatureException(e);
       }

    }

    /**
     * Builds "issuer\thisUpdate ms\number"; a CRL issued at 1000 ms with number 7 gives the issuer
     * followed by "\1000\7".
     */
    protected String getCRLIdentifier(X509CRL crl) throws XMLSignatureException {
        try {
            return new StringBuffer().
            append(((Name) crl.getIssuerDN()).getRFC2253String()).
            append("\\").
            append(crl.getThisUpdate().getTime()).
            append("\\").
            append(getCrlNumber(crl)).
            toString();
        } catch (RFC2253NameParserException e) {
            throw new XMLSignatureException("Could not generate a comparison Key", e);
        }
    }

    /**
     * Same layout built from a CRLIdentifier, so a CRLRef can find the matching CRL in
     * crlIdToCrls_.
     */
    protected String getCRLIdentifier(CRLIdentifier crlIdentifier) {
        return new StringBuffer().
                           append(crlIdentifier.getIssuer()).
                           append("\\").
                           append(crlIdentifier.getIssuerTime().getTime()).
                           append("\\").
                           append(crlIdentifier.getNumber()).
                           toString();
    }

    /**
     * Returns null when no KeyInfo CRL has the same identifier string.
     */
    protected X509CRL getKeyInfoKeySelectorResultCrlBy(CRLRef crlRef){
        return (X509CRL) crlIdToCrls_.
                            get( getCRLIdentifier(crlRef.getCRLIdentifier()));
    }

    /**
     * Walks the references left after the SignedProperties check; the first one whose dereferenced
     * node set contains the ds:KeyInfo node decides the outcome, either VALID after a full match
     * or INVALID on the first unmatched node.
     */
    private void checkReferencesCoverKeyInfo( ListIterator iter,
        KeyInfo keyInfo, XMLValidateContext context) throws XMLSignatureException {
        while (iter.hasNext()) {
          ReferenceImpl ref = (ReferenceImpl) iter.next();
          // Transforms from the first canonicalization, base64 or XSLT on are dropped so the
          // reference yields a node set that can be compared node by node.
          ReferenceImpl lastCheckedRef = trimTransforms(ref);

          Data data = null;
          try {
              // A dereference or transform failure aborts the whole check as an
              // XMLSignatureException, without trying the remaining references.
              data = lastCheckedRef.dereference(context);
          } catch (TransformException e) {
              throw new XMLSignatureException("Could not transform", e);
          } catch (URIReferenceException e) {
              throw new XMLSignatureException("Could not dereference", e);
          }

          Node keyInfoNode = ((KeyInfoImpl)keyInfo).getNode();

          if (data instanceof DOMNodeSetData) {
            Iterator nodes  = ((DOMNodeSetData) data).iterator();
            while (nodes.hasNext()) {
              Object actualNode = nodes.next();
              if (actualNode.equals(keyInfoNode)){
                // walk the KeyInfo subtree and compare it with the
                // dereferenced nodes in document order
                Object nextExpected = null;
                // Walks the KeyInfo subtree and requires each node to equal the next dereferenced
                // node in order; a node that does not match is handed to
                // allowSkipSignedProperties, which returns false here.
                Iterator propsChecker = new Traverser(keyInfoNode, true, true);
                while (propsChecker.hasNext()) {
                    actualNode = (nextExpected == null && nodes.hasNext() )
                        ? nodes.next() : actualNode;

                    Object next = (nextExpected != null)? nextExpected : propsChecker.next();
                    if (next.equals(actualNode)) {
                        actualNode = null;
                        next = null;
                        nextExpected = null;
                    } else if (allowSkipSignedProperties((Node) next)) {
                        nextExpected = null;
                    } else {
                        validationResult.addSubResult("INVALID",
                                "CoreValidation",
                                "Reference does not reference the Node of the KeyInfo maybe a bad transform has bee used");

                        return;
                    }
                }
                // Removes the accepted reference from the caller's copy of the reference list.
                iter.remove();
                validationResult.addSubResult("VALID", "CoreValidation",
                            dsSignedInfo_does_cover_dsKeyInfo);
                return;
              }
            }
          }
        }
        // Reached when no remaining reference dereferenced to a node set containing ds:KeyInfo.
        validationResult.addSubResult("INVALID", "CoreValidation",
            no_SigningCertificate + "\n" +
            dsSignedInfo_does_not_cover_dsKeyInfo);
    }

    /**
     * Keeps only the transforms before the first inclusive or exclusive canonicalization (prefix
     * match also covers the WithComments variants), base64 or XSLT; for [enveloped, exclusive
     * c14n] only the enveloped transform remains. With no transforms the original reference is
     * returned.
     */
    private ReferenceImpl trimTransforms(ReferenceImpl ref) {
        List transforms = ref.getTransforms();
        if (transforms == null || transforms.size() == 0) {
            return ref;
        }
        int numToKeep = transforms.size();
        for (int i = 0; i < transforms.size(); i++) {
            TransformImpl tI = (TransformImpl) transforms
                    .get(i);
            // canonicalization, base64 and xslt transforms mark the cut
            if (tI.getAlgorithm().startsWith(
                    CanonicalizationMethod.INCLUSIVE)
                    || tI.getAlgorithm().startsWith(
                            CanonicalizationMethod.EXCLUSIVE)
                    || tI.getAlgorithm().equals(Transform.BASE64)
                    || tI.getAlgorithm()
                            .equals(
                                    Transform.XSLT)) {
                numToKeep = i;
                break;
            }
        }

        List keptTransforms = transforms.subList(0,numToKeep);
        // A new reference is built from URI, digest method, kept transforms, type and id, so
        // dereferencing it does not use data cached in the original.
        return new ReferenceImpl(ref
                .getURI(), (DigestMethodImpl) ref.getDigestMethod(),
                keptTransforms, ref.getType(), ref
                        .getId());
    }

    /**
     * Returns false; a hook for permitting KeyInfo nodes to be missing.
     */
    protected boolean allowSkipKeyInfo(Node node) {
        return false;
    }

    private void checkReferencesCoverSignedProperties( ListIterator iter,
            SignedProperties signedProperties, XMLValidateContext context)
            throws XMLSignatureException {
        while (iter.hasNext()) {
          ReferenceImpl ref = (ReferenceImpl) iter.next();
          // Only references whose Type is the XAdES SignedProperties URI are considered.
          if (ref.getType() == null ||!ref.getType().equals(
                  "http://uri.etsi.org/01903#SignedProperties")) {
              continue;
          }
          ReferenceImpl lastCheckedRef = ref;
          List transforms = lastCheckedRef.getTransforms();
          // Only a single trailing transform is removed, and only when its service is a
          // C14NTransformService, so the reference still yields the node set that canonicalization
          // would have consumed.
          if (transforms.size() > 0) {
              TransformService last = ((TransformImpl) transforms
                .get(transforms.size() - 1)).getTransformService();
              // a trailing canonicalization transform is cut off
              if (last != null && last instanceof C14NTransformService) {
                  transforms = transforms.subList(0, transforms.size() - 1);
                  lastCheckedRef = new ReferenceImpl(lastCheckedRef
                          .getURI(), (DigestMethodImpl) lastCheckedRef
                          .getDigestMethod(), transforms,
                          lastCheckedRef.getType(), lastCheckedRef
                                  .getId());
              }
          }

          Data data = null;
          try {
              // A dereference failure aborts the whole validation rather than trying other
              // references.
              data = lastCheckedRef.dereference(context);
          } catch (TransformException e) {
              throw new XMLSignatureException("Could not transform", e);
          } catch (URIReferenceException e) {
              throw new XMLSignatureException("Could not dereference", e);
          }

          Node propertiesNode = ((SignedPropertiesImpl)signedProperties).
              getNode();

          if (data instanceof DOMNodeSetData) {
            Iterator nodes  = ((DOMNodeSetData) data).iterator();
            while (nodes.hasNext()) {
              Object actualNode = nodes.next();
              if (actualNode.equals(propertiesNode)){
                Object nextExpected = null;

                // Every node of the SignedProperties subtree must appear in the dereferenced set
                // in the same order, unless allowSkipSignedProperties permits a missing node.
                Iterator propsChecker = new Traverser(propertiesNode, true, true);
                while (propsChecker.hasNext()) {
                    actualNode = (nextExpected == null && nodes.hasNext())
                        ? nodes.next() : actualNode;

                    nextExpected = (nextExpected == null)? propsChecker.next() : nextExpected;
                    if (nextExpected.equals(actualNode)) {
                        actualNode = null;
                        nextExpected = null;

                    } else if (allowSkipSignedProperties((Node) nextExpected)) {
                        nextExpected = null;
                    } else {
                        // The first SignedProperties-typed reference containing the properties
                        // node but missing a node decides; other references are not tried.
                        validationResult.addSubResult("INVALID",
                                "QualifyingProperties",
                                "A reference does not reference the Node of the SignedProperties! "
                                        + "Maybe a bad transform has bee used");
                        return;
                    }
                }

                // Removing the accepted reference keeps it out of the later KeyInfo coverage
                // check.
                iter.remove();
                validationResult.addSubResult("VALID", "QualifyingProperties",
                            dsSignedInfo_does_cover_xadesSignedProperties);

                return;
              }
            }
          }

        }
        // No SignedProperties-typed reference dereferenced to a node set containing the
        // SignedProperties node.
        validationResult.addSubResult("INVALID","QualifyingProperties",
                            dsSignedInfo_does_not_cover_xadesSignedProperties);
    }

    /**
     * Checks if a node that is missing from the dereferenced data may be
     * skipped when checking that a reference covers the SignedProperties or
     * the ds:KeyInfo.
     *
     * @param node the node that was not found in the dereferenced data
     * @return true if the node may be skipped, false if the check fails
     */
    protected boolean allowSkipSignedProperties(Node node) {
        // Returning false means every node of the subtree must be present.
        return false;
    }


    /**
     * Returns the given certificate; a hook for finding the TSA certificate through the token's
     * TSA identifier.
     */
    protected X509Certificate retrieveTSACertificate(X509Certificate tsa, XAdESTimeStamp ts) {
        ts.getTimeStampToken().getTSAIdentifier();
        return tsa;
    }

    /**
     * Returns the given certificates unchanged.
     */
    protected X509Certificate[] retrieveTSACertificates(X509Certificate[] snCertificates, XAdESTimeStamp tsa) {
        return snCertificates;
    }

      protected static File[] getColocatedFiles(
              DOMStructure domStructure, FilenameFilter filter,
              XMLValidateContext context) {
          // Lists matching files in the directory named by the document's base URI; the URI string
          // is used directly as a path, and listFiles returns null when it is not a directory,
          // which becomes an empty array.
          String docBaseURI =
              domStructure.getNode().getOwnerDocument().getBaseURI();
          File[] perDocDir = new File(docBaseURI).listFiles(filter);
          if (perDocDir == null) {
              perDocDir = new File[0];
          }

          // For a DOM context with a file: URL, the directory of the validated node, or the parent
          // directory of a file, is listed as well.
          if (context instanceof DOMValidateContext) {
              URL validatedURL = null;
              try {
                  validatedURL = new URL(((DOMValidateContext)context).getNode()
                          .getBaseURI());
              } catch (MalformedURLException ex) {
                  validatedURL = null;
              }
              if ( ( validatedURL != null)
                  && (validatedURL.toExternalForm().startsWith("file:"))
                  ) {
                  File perValidationDirBase = new File(validatedURL.getFile());
                  File perValidationDir = (perValidationDirBase.isDirectory())
                          ? perValidationDirBase : perValidationDirBase.getParentFile();
                          if (perValidationDir != null) {
                            File[] listFiles = perValidationDir.listFiles(filter);
                            if (listFiles == null) {
                                listFiles = new File[0];
                            }
                            // Files from the validation directory come first; with two files there
                            // and three beside the document the result holds five, the two first.
                            File[] newCerts = new File[perDocDir.length + listFiles.length];
                            System.arraycopy(listFiles, 0, newCerts, 0, listFiles.length );
                            System.arraycopy(perDocDir, 0, newCerts, listFiles.length, perDocDir.length);
                            perDocDir = newCerts;
                          }
              }
          }

          return perDocDir;
      }

      /**
       * Inner class, so it needs a BES instance; coreValidate uses it so that the selection result
       * can be cast to X509KeySelectorResult.
       */
      public class BESKeySelectorImpl extends KeySelectorImpl {
          protected KeySelectorResult select(KeyInfoHints keyInfoHints,
                                             KeySelectorResult[] keySelectorResultCollection) {
              // Returns the first candidate that is an X509KeySelectorResultImpl and ignores any
              // others; null when there is none.
              for (int i = 0; i < keySelectorResultCollection.length;
                   i++) {
                  if (keySelectorResultCollection[i] instanceof
                      X509KeySelectorResultImpl) {
                      return keySelectorResultCollection[i];
                  }
              }
              // no X509 result found
              return null;
          }
      }

}
