/*
 * Validates the EPES form of a XAdES signature by running every BES check through the superclass
 * and then examining the signed SignaturePolicyIdentifier. An explicit policy is resolved to its
 * policy document, first through the SigPolicyId identifier and then through any SPURI qualifiers,
 * and the result is passed to SignaturePolicyId.validate. An implied policy gets an INFO note
 * only. Policy qualifiers that hold a user notice are turned into readable text and added as INFO.
 * All findings go into this level's report, which wraps the BES report as its child, and
 * getNoSignaturePolicyIdentifierResult lets subclasses choose how a missing policy is rated.
 */
package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.SPUserNotice;
import iaik.xml.crypto.xades.SigPolicyQualifier;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * <p>Implementation of the EPES form of the XAdES specification.</p>
 */
public class EPES extends BES
{

    /**
     * Report for the EPES level, separate from the BES report held by the superclass.
     */
    private XAdESFormValidationResult result = new XAdESFormValidationResult("EPES");

    /**
     * <p>Constructs a new instance of this class.</p>
     *
     * @param validator the XAdESCertificatePathValidator.
     * 
     * @exception PKIException Error instantiating BES object
     */
    public EPES(XAdESCertificatePathValidator validator) throws PKIException
    {
        super(validator);
        // The parent implementation is called directly, so the BES report becomes the child of
        // this report.
        result.setChild(super.getResult());
    }
    
    public XAdESFormValidationResult getResult()
	{
		return result;
	}

    /**
     * <p>Checks the signature of the given XAdES signature including checks of signed properties and certificates.</p>
     *
     * <p>This method first makes all BES checks and then checks the SignaturePolicyIdentifier signed property.</p>
     *
     * @param signature the XAdES signature to validate.
     * @param context the validation context.
     *
     * @return validation result of this check
     * 
     * @throws XMLSignatureException
     * @throws URIReferenceException
     * @throws TransformException
     */
    public XAdESFormValidationResult validate(XAdESSignature signature, XMLValidateContext context)
        throws XMLSignatureException, URIReferenceException, TransformException
    {

        // BES checks come first, and their findings land in the child report.
        super.validate(signature, context);

        SignaturePolicyIdentifier signaturePolicyIdentifier = null;
        try {
            signaturePolicyIdentifier = signature.getQualifyingProperties()
                    .getSignedProperties().getSignedSignatureProperties()
                    .getSignaturePolicyIdentifier();
        } catch (NullPointerException e) {
            // A null anywhere in the chain of qualifying and signed properties counts as having no
            // policy, and validation stops here.
            result.addSubResult(getNoSignaturePolicyIdentifierResult(), "SignaturePolicyIdentifier", "No SignaturePolicyIdentifier");
            return result;
        }
        checkSignaturePolicyIdentifier(signaturePolicyIdentifier, context);

        return result;
    }

	/**
	 * Rating used when no policy identifier is found. T overrides it to return INFO, and because
	 * it is called virtually, a T instance reports INFO instead of INCOMPLETE.
	 */
	protected String getNoSignaturePolicyIdentifierResult() {
		return "INCOMPLETE";
	}

	/**
	 * Validate signature policy identifier
	 *
     * @param signaturePolicyIdentifier SignaturePolicyIdentifier to check
     * @param context Validation context
	 * @throws XMLSignatureException 
	 */
    protected void checkSignaturePolicyIdentifier(SignaturePolicyIdentifier signaturePolicyIdentifier, XMLValidateContext context) throws XMLSignatureException {
        // A null identifier from the property chain gets the same rating as a broken chain in
        // validate.
        if (null == signaturePolicyIdentifier) {
            result.addSubResult(getNoSignaturePolicyIdentifierResult(), "SignaturePolicyIdentifier", "No SignaturePolicyIdentifier");
            return;
        }
        // An explicit policy carries a SignaturePolicyId to check. An implied one does not, so
        // only checkImpliedPolicy runs.
        if (!signaturePolicyIdentifier.isImplied()) {
            SignaturePolicyId signaturePolicyId = signaturePolicyIdentifier.getSignaturePolicyId();
            validateSignaturePolicyId(signaturePolicyId, context);
        } else {
            checkImpliedPolicy(signaturePolicyIdentifier);
        }
    }

	/**
	 * Finds the policy document and returns null when no source could be dereferenced. Every
	 * finding along the way is INFO, so a failed lookup does not rate the signature by itself.
	 */
	private Data dereferencePolicyDocument(SignaturePolicyId signaturePolicyId, XMLValidateContext context) {
		ObjectIdentifier sigPolicyObjId = signaturePolicyId.getSigPolicyId();
		Data deref = null;
		// Prefers the dereferencer configured on the context and falls back to
		// URIDereferencerImpl.
		URIDereferencer uriDereferencer =
		        context.getURIDereferencer() != null ?
		                context.getURIDereferencer() :
		                new URIDereferencerImpl();
        // The identifier is only tried as a URI when it has no qualifier or is qualified as
        // OID-as-URI. With any other qualifier, the lookup goes straight to the SPURI qualifiers.
        if (sigPolicyObjId.getQualifier() == null ||
                sigPolicyObjId.getQualifier().equals(Identifier.Qualifier.OID_AS_URI)) {
            try {
            	// The identifier is cast to URIReference, so it must implement that interface on
            	// this path.
            	deref = uriDereferencer.dereference(
                        (URIReference) sigPolicyObjId.getIdentifier(),
                        context);
            } catch (URIReferenceException e) {
                    result.addSubResult("INFO", "SignaturePolicyIdentifier", "Not possible to dereference the Identifier in SignaturePolicyIdentifier " +
                            sigPolicyObjId.getIdentifier().getURI() + ". Now check SPUris");
            }
            if (deref != null) {
                result.addSubResult("INFO", "SignaturePolicyIdentifier", "Got the policy document from identifier " + sigPolicyObjId.getIdentifier().getURI());
            }
        }
        // Every content item of every qualifier is scanned, and only SPURI items are used. The
        // first SPURI that dereferences wins, and later ones are noted as redundant. Example: the
        // identifier fails, the first SPURI succeeds, and the second SPURI then gets the redundant
        // note.
        for (SigPolicyQualifier sigPolicyQualifier : signaturePolicyId.getSignaturePolicyQualifiers()) {
        	for (Object sigPolicyQualifierObj : sigPolicyQualifier.getContent()) {
	        	if (sigPolicyQualifierObj instanceof SPURI) {
	        		if (deref == null) {
		        		try {
		        			deref = uriDereferencer.dereference((URIReference) sigPolicyQualifierObj, context);
		                } catch (URIReferenceException e) {
		                	result.addSubResult("INFO", "SignaturePolicyIdentifier", "Not possible to dereference the SPUri " + ((SPURI) sigPolicyQualifierObj).getURI());
		                }
		        		if(deref != null) {
	                		result.addSubResult("INFO", "SignaturePolicyIdentifier", "Got the policy document from SPUri " + ((SPURI) sigPolicyQualifierObj).getURI());
		        		}
	        		} else {
	        			result.addSubResult("INFO", "SignaturePolicyIdentifier", "The SPUri is redundant, because we already got the document: " + ((SPURI) sigPolicyQualifierObj).getURI());
	        		}
	        	}
        	}
        }
		return deref;
	}

	/**
	 * Rates the policy VALID or INVALID from SignaturePolicyId.validate, given the dereferenced
	 * document, which may be null. It rates it INCOMPLETE if that call throws
	 * XMLSignatureException, and the qualifiers are checked afterwards in every case.
	 */
	private void validateSignaturePolicyId(final SignaturePolicyId signaturePolicyId, XMLValidateContext context) {
		try {
	        if (signaturePolicyId.validate(context, dereferencePolicyDocument(signaturePolicyId, context))) {
	        	result.addSubResult("VALID", "SignaturePolicyIdentifier", "The SignaturePolicyID is valid");
	        } else {
	        	result.addSubResult("INVALID", "SignaturePolicyIdentifier", "The SignaturePolicyID is not valid");
	        }
		} catch (XMLSignatureException e) {
			result.addSubResult("INCOMPLETE", "SignaturePolicyIdentifier", "It was not possible to find the SignaturePolicyDocument!");
		}
        List<?> sigPolicyQualifiers = signaturePolicyId.getSignaturePolicyQualifiers();
        SigPolicyQualifier[] sigPolicyQualifiersArray = null;
        // A null or empty qualifier list is passed on as null, which
        // checkSignaturePolicyQualifiers treats as nothing to do.
        if (sigPolicyQualifiers != null && !sigPolicyQualifiers.isEmpty()) {
          sigPolicyQualifiersArray =
              sigPolicyQualifiers.toArray(new SigPolicyQualifier[sigPolicyQualifiers.size()]);
        }
        checkSignaturePolicyQualifiers(sigPolicyQualifiersArray);
	}

	/**
	 * Implied policies are not checked against any document; this only records an INFO note and
	 * can be overridden.
	 */
	protected void checkImpliedPolicy(SignaturePolicyIdentifier signaturePolicyIdentifier) {
        result.addSubResult("INFO", "SignaturePolicyIdentifier", "Implied Policy has been accepted Unchecked");
	}

    protected void checkSignaturePolicyQualifiers(SigPolicyQualifier[] sigPolicyQualifiers) {
        if (null == sigPolicyQualifiers || sigPolicyQualifiers.length == 0) {
            return;
        }
        for (SigPolicyQualifier sigPolicyQualifier : sigPolicyQualifiers) {
            // Only the first content entry of each qualifier is inspected. get(0) throws
            // IndexOutOfBoundsException if a qualifier has no content.
            Object sigPolicyQualifierContent = sigPolicyQualifier.getContent().get(0);
            if (sigPolicyQualifierContent instanceof SPURI) {
                SPURI spURI = (SPURI) sigPolicyQualifierContent;
            } else if (sigPolicyQualifierContent instanceof SPUserNotice) {
                SPUserNotice spUserNotice = (SPUserNotice) sigPolicyQualifierContent;
                // User notices are turned into INFO text by processSPUserNotice.
                processSPUserNotice(spUserNotice);
            }
        }
    }

    protected Data retrievePolicyDocument(SignaturePolicyId signaturePolicyId, XMLValidateContext context) {
        ObjectIdentifier sigPolicyObjId = signaturePolicyId.getSigPolicyId();
        // A policy id without a SigPolicyId is rated INVALID, and null is returned.
        if (null == sigPolicyObjId) {
            result.addSubResult("INVALID", "SignaturePolicyIdentifier", "SignaturePolicyId includes no SigPolicyId");
            return null;
        }
        checkObjectIdentifier(sigPolicyObjId);
        List<?> transforms = signaturePolicyId.getTransforms();
        // getTransforms must not return null here, because size() is called on it directly.
        int transformsCount = transforms.size();
        for (int i = 0; i < transformsCount; ++i) {
            Transform transform = (Transform) transforms.get(i);
        }
        return null;
    }

    protected void checkObjectIdentifier(ObjectIdentifier objectIdentifier) {
        String uri = objectIdentifier.getIdentifier().getURI();
    }

    /**
     * Flattens a user notice into organization, notice numbers and explicit text and reports it; a
     * null notice is ignored.
     */
    protected void processSPUserNotice(SPUserNotice spUserNotice) {
        if (spUserNotice != null)
        {
	        NoticeRef noticeRef = spUserNotice.getNoticeRef(); 
	        // A missing NoticeRef leaves both the organization and the numbers null, so only the
	        // explicit text can appear.
	        String organization = (noticeRef == null) ? null : noticeRef.getOrganization();
	        List<?> noticeNumbers = (noticeRef == null) ? null : noticeRef.getNoticeNumbers();
	        int[] noticeNumbersArray = null;
	        if (noticeNumbers != null && !noticeNumbers.isEmpty()) {
	          int noticeNumbersCount = noticeNumbers.size();
	          noticeNumbersArray = new int[noticeNumbersCount];
	          for (int i = 0; i < noticeNumbersCount; ++i) {
	              // Each notice number must be an Integer; any other element type makes this cast
	              // throw ClassCastException.
	              noticeNumbersArray[i] = ((Integer) noticeNumbers.get(i)).intValue();
	          }
	        }
	        Object composedSPUserNotice = composeSPUserNotice(organization, noticeNumbersArray, spUserNotice.getExplicitText());
	        displaySPUserNotice(composedSPUserNotice);
        }
    }

    /**
     * Builds the notice text part by part, skipping absent parts, and returns null when nothing
     * was added. Example: organization "Org", numbers {1, 2} and text "See policy" give
     * "Organization: Org", then "NoticeNumbers: (1, 2)" and "ExplicitText: See policy" on
     * following lines. Without an organization, the text begins with a line break.
     */
    protected Object composeSPUserNotice(
            String organization,
            int[] noticeNumbers,
            String explicitText) {
        String composedSPUserNotice = "";
        if (organization != null) {
            composedSPUserNotice += "Organization: ";
            composedSPUserNotice += organization;
        }
        // An empty array is treated like null, so no empty parentheses are written.
        if (noticeNumbers != null && noticeNumbers.length > 0) {
            composedSPUserNotice += "\nNoticeNumbers: (";
            int length = noticeNumbers.length;
            for (int i = 0; i < length; ++i) {
                composedSPUserNotice += noticeNumbers[i];
                // A comma separator follows every number except the last.
                composedSPUserNotice += (i == length - 1) ? "" : ", ";
            }
            composedSPUserNotice += ")";
        }
        if (explicitText != null) {
            composedSPUserNotice += "\nExplicitText: ";
            composedSPUserNotice += explicitText;
        }
        // With all three parts absent, the string stays empty and is returned as null, so
        // displaySPUserNotice adds no entry.
        if (composedSPUserNotice.length() == 0) {
            return null;
        }
        return composedSPUserNotice;
    }

    protected void displaySPUserNotice(Object composedSPUserNotice) {
        // A null notice means there is nothing to show.
        if (composedSPUserNotice != null) {
            result.addSubResult("INFO", "SignaturePolicyIdentifier", "SPUserNotice:\n" + composedSPUserNotice);
        }
    }

}
