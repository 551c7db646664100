package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertIDV2;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsTypeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsTypeV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteRevocationRefsTypeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.DigestAlgAndValueImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Node;

/**
 * <p>Validation of the XAdES-C form: the CompleteCertificateRefs and the
 * CompleteRevocationRefs are matched against the certificates, CRLs and OCSP
 * responses found for the signature, which are then used for a PKI check of
 * the signing certificate.</p>
 */
public class C extends T {

    /**
     * C's own result tree. The constructor attaches T's result as its child.
     */
    private XAdESFormValidationResult result = new XAdESFormValidationResult("C");

    /**
     * The encapsulated CRL values of the signature, once looked up.
     */
    protected EncapsulatedCRLValue[] encapsulatedCRLValues_;

    /**
     * The encapsulated OCSP values of the signature, once looked up.
     */
    protected EncapsulatedOCSPValue[] encapsulatedOCSPValues_;

    /**
     * Filled while references are matched and handed to the PKI check in doCertificateCheck.
     * Nothing here empties them between validate calls.
     */
    private List refCertificates_ = new ArrayList();
    private List refCrls_ = new ArrayList();
    private List refOcsps_ = new ArrayList();

    /**
     * <p>Constructs a new instance of this class.</p>
     *
     * @param validator the XAdESCertificatePathValidator.
     *
     * @exception PKIException if the underlying form cannot be created
     */
    public C(XAdESCertificatePathValidator validator) throws PKIException {
        super(validator);
        // super.getResult() bypasses the override above to fetch T's result rather than C's.
        result.setChild(super.getResult());
    }

    /**
     * <p>Constructs a new instance of this class.</p>
     *
     * @param validator the XAdESCertificatePathValidator.
     * @param hasContinuationForm whether a higher form builds on this one (not used by this form)
     *
     * @exception PKIException if the underlying form cannot be created
     */
    public C(XAdESCertificatePathValidator validator, boolean hasContinuationForm) throws PKIException {
        // hasContinuationForm is ignored by this form.
        this(validator);
    }

    public XAdESFormValidationResult getResult() {
        return result;
    }

    /**
     * Checks signature form.
     * @param signature XAdESSignature object to validate.
     * @param context XMLValidateContext validation context.
     * @return validation result of this form.
     * @throws XMLSignatureException
     * @throws URIReferenceException
     * @throws TransformException
     */
    public XAdESFormValidationResult validate(XAdESSignature signature, XMLValidateContext context)
        throws XMLSignatureException, URIReferenceException, TransformException
    {
        // T's checks run first. C's checks follow whatever T's outcome is, because its return
        // value is not looked at.
        super.validate(signature, context);

        UnsignedSignatureProperties unsignedProps = null;
        // A null at any step of the chain ends in NullPointerException, which is treated as no
        // unsigned properties.
        try {
            unsignedProps = signature.getQualifyingProperties()
                    .getUnsignedProperties().getUnsignedSignatureProperties();
        } catch (NullPointerException e) {
            unsignedProps = null;
        }
        List certRefs = null;
        CompleteRevocationRefs revocationRefs = null;
        if (unsignedProps != null) {
            // When both versions are present, CompleteCertificateRefs is used and
            // CompleteCertificateRefsV2 is ignored.
            if (unsignedProps.getCompleteCertificateRefs() != null) {
                certRefs = ((CompleteCertificateRefsTypeImpl) unsignedProps.getCompleteCertificateRefs()).getCertRefs();
            } else if (unsignedProps.getCompleteCertificateRefsV2() != null) {
                certRefs = ((CompleteCertificateRefsTypeV2Impl) unsignedProps.getCompleteCertificateRefsV2()).getCertRefs();
            }
            revocationRefs = unsignedProps.getCompleteRevocationRefs();
        }

        // Both presence checks run before any lookup, so each missing property is reported even
        // when the other exists. An empty certificate list counts as missing.
        isCompleteCertificateRefsRequired(certRefs);
        isCompleteRevocationRefsRequired(revocationRefs);
        if (certRefs != null) {
            checkCertificateRefs(certRefs, context);
        }
        if (revocationRefs != null) {
            checkRevocationRefs((CompleteRevocationRefsTypeImpl) revocationRefs, signature, context);
        }
        // The PKI check runs when at least one reference property exists. The lists for the
        // missing one stay empty.
        if (certRefs != null || revocationRefs != null) {
            try {
                doCertificateCheck(unsignedProps, context);
            } catch (Exception e) {
                result.addSubResult("INCOMPLETE", "CompleteCertificateRefs", "The PKI check with the referenced certificates and revocation data could not be made: " + e.getMessage());
            }
        }
        return result;
    }

    protected void isCompleteCertificateRefsRequired(List completeCertificateRefs) {
        if (completeCertificateRefs == null || completeCertificateRefs.isEmpty()) {
            result.addSubResult("INCOMPLETE", "CompleteCertificateRefs", "XAdES-C requires the CompleteCertificateRefs property");
        }
    }

    protected void isCompleteRevocationRefsRequired(CompleteRevocationRefs completeRevocationRefs) {
        if (completeRevocationRefs == null) {
            result.addSubResult("INCOMPLETE", "CompleteRevocationRefs", "XAdES-C requires the CompleteRevocationRefs property");
        }
    }

    /**
     * Hook called after the XMLDSig core validation. Does nothing in this form.
     * @param signature the validated signature
     * @param context the validation context
     * @throws XMLSignatureException
     */
    protected void afterCoreValidation(XAdESSignature signature, XMLValidateContext context) throws XMLSignatureException {
    }

    /**
     * XMLDSig core validation runs first, then the hook that subclasses override.
     */
    protected void coreValidate(XAdESSignature signature, XMLValidateContext context) throws XMLSignatureException {
        super.coreValidate(signature, context);
        afterCoreValidation(signature, context);
    }

    /**
     * Looks up the certificate of each CertID (CertIDV2) of the CompleteCertificateRefs.
     */
    private void checkCertificateRefs(List certRefs, XMLValidateContext context) throws XMLSignatureException {
        for (Iterator it = certRefs.iterator(); it.hasNext();) {
            Object ref = it.next();
            // Any entry that is not a CertID is cast to CertIDV2, and other types throw
            // ClassCastException.
            X509Certificate cert = (ref instanceof CertID)
                ? checkCertID((CertID) ref, context) : findCertificateBy((CertIDV2) ref, context);
            if (cert == null) {
                result.addSubResult("INCOMPLETE", "CompleteCertificateRefs", ref + " refers to no certificate found for the signature");
            } else {
                refCertificates_.add(cert);
                result.addSubResult("VALID", "CompleteCertificateRefs", "A certificate reference matches " + cert.getSubjectX500Principal());
            }
        }
    }

    private X509Certificate findCertificateBy(CertIDV2 certID, XMLValidateContext context) {
        // Only the signing certificate's supplemental certificates are candidates, and the first
        // match wins.
        X509Certificate[] certs = getSigningCertificteSupplementalCertificates();
        for (int i = 0; i < certs.length; i++) {
            try {
                if (certID.validate(context, new OctetStreamData(new ByteArrayInputStream(certs[i].getEncoded())))) {
                    return certs[i];
                }
            } catch (Exception e) {
                // not this certificate
            }
        }
        return null;
    }

    /**
     * Looks up the CRL or OCSP response of each reference of the CompleteRevocationRefs.
     */
    private void checkRevocationRefs(CompleteRevocationRefsTypeImpl refs, XAdESSignature signature, XMLValidateContext context) throws XMLSignatureException {
        // A CRLRef without a match is reported inside findCrlBy, not here.
        for (Iterator it = refs.getCRLRefs().iterator(); it.hasNext();) {
            CRLRef ref = (CRLRef) it.next();
            X509CRL crl = findCrlBy(ref, signature, context);
            if (crl != null) {
                refCrls_.add(crl);
                result.addSubResult("VALID", "CompleteRevocationRefs", "A CRL reference matches the CRL of " + crl.getIssuerX500Principal());
            }
        }
        for (Iterator it = refs.getOCSPRefs().iterator(); it.hasNext();) {
            // In this form findOcspBy always returns null, so every OCSPRef adds an INCOMPLETE
            // entry.
            OCSPResponse ocsp = findOcspBy((OCSPRef) it.next(), context, signature);
            if (ocsp != null) {
                refOcsps_.add(ocsp);
                result.addSubResult("VALID", "CompleteRevocationRefs", "An OCSP reference matches an OCSP response");
            }
        }
        // OtherRefs never match anything and only produce an INFO entry.
        if (!refs.getOtherRefs().isEmpty()) {
            result.addSubResult("INFO", "CompleteRevocationRefs", "OtherRefs are not checked");
        }
    }

    /**
     * Finds the CRL belonging to the specified CRLRef among the CRLs of the ds:KeyInfo.
     * @param ref .
     * @param signature .
     * @param context .
     * @return the CRL, null if none is found
     * @throws XMLSignatureException
     */
    protected X509CRL findCrlBy(CRLRef ref, XAdESSignature signature, XMLValidateContext context) throws XMLSignatureException {
        // The first supplemental CRL whose digest matches the reference is returned.
        X509CRL[] crls = getSigningCertificteSupplementalCrls();
        for (int i = 0; i < crls.length; i++) {
            if (matchCrlAndRef(ref, crls[i], context)) {
                return crls[i];
            }
        }
        result.addSubResult("INCOMPLETE", "CompleteRevocationRefs", ref.getCRLIdentifier() + " not found");
        return null;
    }

    /**
     * Finds the CRL value belonging to the specified CRLRef. This form looks up no values.
     * @param ref .
     * @param signature .
     * @param context .
     * @return null
     * @throws XMLSignatureException
     */
    protected X509CRL findCrlValueBy(CRLRef ref, XAdESSignature signature, XMLValidateContext context) throws XMLSignatureException {
        // A hook for subclasses. This form finds no values.
        return null;
    }

    /**
     * Finds the OCSP response belonging to the specified OCSPRef. This form knows no OCSP responses.
     * @param ref .
     * @param context .
     * @param signature .
     * @return null
     * @throws XMLSignatureException
     */
    protected OCSPResponse findOcspBy(OCSPRef ref, XMLValidateContext context, XAdESSignature signature) throws XMLSignatureException {
        result.addSubResult("INCOMPLETE", "CompleteRevocationRefs", "OCSP response of an OCSPRef not found");
        return null;
    }

    /**
     * Finds the OCSP value belonging to the specified OCSPRef. This form looks up no values.
     * @param ref .
     * @param context .
     * @param signature .
     * @return null
     * @throws XMLSignatureException
     */
    protected OCSPResponse findOCSPValueBy(OCSPRef ref, XMLValidateContext context, XAdESSignature signature) throws XMLSignatureException {
        return null;
    }

    /**
     * Checks if the digest of the CRLRef matches the given CRL.
     * @param ref .
     * @param crl .
     * @param context .
     * @return true if they match
     */
    protected boolean matchCrlAndRef(CRLRef ref, X509CRL crl, XMLValidateContext context) {
        try {
            // The digest is taken over the CRL's DER encoding. Any exception, including an
            // encoding failure, means no match.
            return ref.validate(context, new OctetStreamData(new ByteArrayInputStream(crl.getEncoded())));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks if the DigestAlgAndValue of the OCSPRef matches the given OCSP response.
     * @param ref .
     * @param ocspResponse .
     * @param context .
     * @return true if they match
     */
    protected boolean matchOCSPAndRef(OCSPRef ref, OCSPResponse ocspResponse, XMLValidateContext context) {
        try {
            // Assumes a DOM-backed reference and matches DigestAlgAndValue by local name only. If
            // no child has that name, the resulting null ends in an exception and false.
            Node node = ((DOMStructure) ref).getNode().getFirstChild();
            while (!"DigestAlgAndValue".equals(node.getLocalName())) {
                node = node.getNextSibling();
            }
            DigestAlgAndValueImpl digest = new DigestAlgAndValueImpl((DOMCryptoContext) context, node);
            // The stored value is compared with a digest over the response's DER encoding.
            return Arrays.equals(digest.getDigestValue(), digest.calculateDigestValue(
                new ByteArrayInputStream(ocspResponse.getEncoded()), context));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gets the (unsigned) RevocationValues of the signature.
     * @param signature .
     * @return the RevocationValues, null if there are none
     */
    protected RevocationValues getCompleteRevocationValues(XAdESSignature signature) {
        // Any missing link in the chain yields null.
        try {
            return signature.getQualifyingProperties().getUnsignedProperties()
                .getUnsignedSignatureProperties().getRevocationValues();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Gets the (unsigned) encapsulated CRL values of the signature.
     * @param signature .
     * @return the CRL values, null if there are none
     */
    protected EncapsulatedCRLValue[] getCrlValues(XAdESSignature signature) {
        try {
            // Without RevocationValues the result is null, not an empty array.
            List crlVals = getCompleteRevocationValues(signature).getCRLValues();
            return (EncapsulatedCRLValue[]) crlVals.toArray(new EncapsulatedCRLValue[crlVals.size()]);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Checks the signing certificate at the signing time with the referenced
     * certificates, CRLs and OCSP responses found.
     * @param unsignedProps the unsigned signature properties
     * @param context the validation context
     */
    protected void doCertificateCheck(UnsignedSignatureProperties unsignedProps, XMLValidateContext context)
        throws CertificateException, URIReferenceException, IOException, CertificatePathValidationException
    {
        // Without a validator no PKI result entry is added at all.
        if (certificatePathValidator_ == null) {
            return;
        }
        try {
            // The check runs at signingTime_ with only the certificates, CRLs and OCSP responses
            // whose references matched.
            if (certificatePKIvalidation(signingTime_, signingCertificteUsedForVerification_,
                    (X509Certificate[]) refCertificates_.toArray(new X509Certificate[refCertificates_.size()]),
                    (X509CRL[]) refCrls_.toArray(new X509CRL[refCrls_.size()]),
                    (OCSPResponse[]) refOcsps_.toArray(new OCSPResponse[refOcsps_.size()]), null, true, null)) {
                result.addSubResult("INVALID", "CompleteCertificateRefs", "PKI verification at " + signingTime_ + " with the referenced certificates and revocation data failed");
            } else {
                result.addSubResult("VALID", "CompleteCertificateRefs", "PKI verification at " + signingTime_ + " with the referenced certificates and revocation data was successful");
            }
        } catch (XMLSignatureException e) {
            // validate() turns this exception into an INCOMPLETE entry.
            throw new CertificatePathValidationException("PKI verification failed", e);
        }
    }
}
