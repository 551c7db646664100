/*
 * Finds a concrete implementation through the installed java.security providers and declares the
 * abstract creators for qualifying-property structures. Each getInstance overload checks its
 * arguments and hands off to createFactory, which either asks one given provider or walks all
 * installed providers in preference order. instantiateFactory reads the provider property
 * "QualifyingPropertiesFactory.<mechanismType>", loads the named class, creates it through its
 * no-argument constructor and only then records the mechanism type and provider on it. A subclass
 * therefore needs an accessible no-argument constructor and a provider entry under that key, and
 * its getters report the values set during lookup.
 */
package iaik.xml.crypto.xades;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.NoSuchMechanismException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;

public abstract class QualifyingPropertiesFactory {

	/**
	 * Prefix of the provider property that names the implementation class; for mechanism "DOM" the
	 * key looked up is "QualifyingPropertiesFactory.DOM".
	 */
	private static String propertyPrefix = "QualifyingPropertiesFactory";

	/**
	 * This field and provider are private and set only by instantiateFactory after construction,
	 * so both stay null on an instance created directly through a subclass constructor.
	 */
	private String mechanismType;

	private Provider provider;

	/**
	 * Searches every installed provider in the order java.security.Security returns them and
	 * returns the first factory found. The null check comes first because the name is used to
	 * build the property key. When no provider defines the key, or every configured class fails,
	 * it throws the unchecked NoSuchMechanismException.
	 */
	public static QualifyingPropertiesFactory getInstance(String mechanismType)
			throws NullPointerException, NoSuchMechanismException {

		if (mechanismType == null) {
			throw new NullPointerException(
					"Argument 'mechanismType' must not be null");
		}

		return createFactory(mechanismType, null);
	}

	/**
	 * Asks only the given provider, with no fallback to others. A provider without the property
	 * yields NoSuchMechanismException with the plain "not available" message, while a configured
	 * class that cannot be loaded or created yields one naming the provider and carrying the
	 * underlying cause.
	 */
	public static QualifyingPropertiesFactory getInstance(String mechanismType,
			Provider provider) throws NullPointerException,
			NoSuchMechanismException {

		if (mechanismType == null) {
			throw new NullPointerException(
					"argument 'mechanismType' must not be null");
		}

		if (provider == null) {
			throw new NullPointerException(
					"argument 'provider' must not be null");
		}

		return createFactory(mechanismType, provider);
	}

	/**
	 * Resolves the provider by its registered name first, so an unknown name fails with the
	 * checked NoSuchProviderException before any class is loaded; after that it behaves like the
	 * Provider overload, including the unchecked NoSuchMechanismException.
	 */
	public static QualifyingPropertiesFactory getInstance(String mechanismType,
			String provider) throws NoSuchProviderException, NullPointerException {

		if (mechanismType == null) {
			throw new NullPointerException(
					"argument 'mechanismType' must not be null");
		}

		if (provider == null) {
			throw new NullPointerException(
					"argument 'provider' must not be null");
		}

		Provider prov = Security.getProvider(provider);
		if (prov == null) {
			throw new NoSuchProviderException(
					"cannot find provider '" + provider + "'");
		}
		return createFactory(mechanismType, prov);
	}

	/**
	 * Same search as getInstance("DOM"): all installed providers are scanned for the DOM
	 * mechanism.
	 */
	public static QualifyingPropertiesFactory getInstance()
			throws NullPointerException, NoSuchProviderException {

		return createFactory("DOM", null);
	}

	/**
	 * Common lookup behind every getInstance overload; callers have already rejected a null
	 * mechanism type, and a null provider here selects the scan of all providers.
	 */
	private static QualifyingPropertiesFactory createFactory(
			String mechanismType, Provider provider) {

		QualifyingPropertiesFactory factory = null;

		if (provider != null) {
			try {
				factory = instantiateFactory(mechanismType, provider);
			} catch(XMLSignatureException xse) {
				// With an explicit provider a broken configuration is reported at once instead of
				// skipped; the XMLSignatureException is kept as cause so the reason (class
				// missing, not accessible, wrong type) stays visible.
				throw new NoSuchMechanismException(
					"no such mechanism : " + mechanismType  + " for provider "
					+ provider.getName(), xse);
			}
		} else {
			boolean found = false;
			Provider[] providers = java.security.Security.getProviders();
			// found is needed because factory stays null for providers that lack the key, and the
			// loop must keep going in that case; it stops at the first provider that yields a
			// factory.
			for (int i = 0; i < providers.length && !found; i++) {
				// A provider whose configured class fails is skipped by the empty catch and its
				// exception is dropped, so a later provider can still supply the mechanism.
				try {
					factory = instantiateFactory(mechanismType, providers[i]);
					found = (factory != null);
				} catch(XMLSignatureException xse) {
				}
			}
		}

		// factory is null here when the single provider lacked the key, or when no scanned
		// provider produced one.
		if (factory != null) {
			return factory;
		}
		throw new NoSuchMechanismException(
			"mechanism : " + mechanismType  + " not available");
	}


	/**
	 * Returns null when the provider has no property for the key and throws XMLSignatureException
	 * when the property exists but the class cannot be used; createFactory relies on this split to
	 * decide between skipping and reporting.
	 */
	private static QualifyingPropertiesFactory instantiateFactory(
		String mechanismType, Provider provider)
		throws XMLSignatureException {
		
		String key = propertyPrefix + "." + mechanismType;	
		String className = provider.getProperty(key);
		if (className == null) {
			return null;
		} else {
			// The provider's own class loader is used so a class shipped with the provider is
			// found even if this class's loader cannot see it; a null loader means the provider
			// came from the bootstrap loader, so Class.forName with this class's loader is used
			// instead.
			ClassLoader cl = provider.getClass().getClassLoader();
			Class factoryClass;
			try {
				if (cl != null) {
					factoryClass = cl.loadClass(className);
				} else {
					factoryClass = Class.forName(className);
				}
				// Class.newInstance needs an accessible no-argument constructor. The object is
				// created before the cast, so a class of the wrong type has already had its
				// constructor run when it lands in the ClassCastException branch.
				QualifyingPropertiesFactory factory =
					(QualifyingPropertiesFactory) factoryClass.newInstance();
					
				// Assigned after construction because the no-argument constructor cannot receive
				// them; the private fields are set nowhere else.
				factory.mechanismType = mechanismType;
				factory.provider = provider;
				return factory;
			} catch(ClassNotFoundException cnfe) {
				throw new XMLSignatureException("class configured for : "
					 + key + " not found", cnfe);
			} catch(InstantiationException ie) {
				throw new XMLSignatureException("class configured for : "
					+ key + " cannot be instantiated", ie);
			} catch(IllegalAccessException iae) {
				throw new XMLSignatureException("class configured for : "
					+ key + " cannot be accessed", iae);
			} catch(SecurityException se) {
				throw new XMLSignatureException("class configured for : "
					+ key + " cannot be accessed", se);
			} catch(ClassCastException cce) {
				throw new XMLSignatureException("class configured for : "
					+ key + " is not a " + QualifyingPropertiesFactory.class);
			}
		}
	}

	/**
	 * Protected so only subclasses can be created; lookup through getInstance is what fills
	 * mechanismType and provider.
	 */
	protected QualifyingPropertiesFactory() {
	
	}
	
	/**
	 * Final, so subclasses cannot alter what lookup recorded; returns the string passed to
	 * getInstance, for example "DOM" from the no-argument overload.
	 */
	public final String getMechanismType() {
		return mechanismType;
	}

	/**
	 * Returns the provider that supplied this factory: the one passed in, the one found by name,
	 * or the first matching provider of the scan.
	 */
	public final Provider getProvider() {
		return provider;
	}

	public abstract URIDereferencer getURIDereferencer();

	public abstract boolean isFeatureSupported(String feature);
	
	public abstract SigningTime newSigningTime();	
	
	public abstract SigningTime newSigningTime(Date signingTime);
	
	public abstract SigningCertificate newSigningCertificate(List certificates);
	
    /**
     * The three CertID creators differ in what they start from: a certificate, an IssuerSerial
     * with an InputStream source, or an already computed digest value paired with an IssuerSerial.
     */
    public abstract CertID newCertID(String uri, X509Certificate certificate, DigestMethod digestMethod);
    
    public abstract CertID newCertID(String uri, IssuerSerial issuerSerial, DigestMethod digestMethod, InputStream source);   
	
	public abstract CertID newCertID(String uri, DigestMethod digestMethod, byte[] digestValue, IssuerSerial issuerSerial);
	
    public abstract IssuerSerial newIssuerSerial(String issuerName, BigInteger serialNumber);
    
	public abstract SigningCertificateV2 newSigningCertificateV2(List certIds);
	
	/**
	 * CertIDV2 creators mirror those of CertID; the certificate form adds a flag for the V2
	 * issuer-serial, and the other forms come with and without an IssuerSerialV2.
	 */
	public abstract CertIDV2 newCertIDV2(String uri, X509Certificate certificate, DigestMethod digestMethod, boolean useIssuerSerialV2);
	
    public abstract CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, InputStream source);  
    
    public abstract CertIDV2 newCertIDV2(String uri, IssuerSerialV2 issuerSerialV2, DigestMethod digestMethod, InputStream source); 
    
    public abstract CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, byte[] digestValue);
    
    public abstract CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, byte[] digestValue, IssuerSerialV2 issuerSerialV2); 
    
    public abstract IssuerSerialV2 newIssuerSerialV2(String issuerName, BigInteger serialNumber);
    
    public abstract IssuerSerialV2 newIssuerSerialV2(X509Certificate certificate);
    
    public abstract ObjectIdentifier newObjectIdentifier(String identifier, Identifier.Qualifier qualifier, String description, List documentationReferences);
    
    public abstract SignaturePolicyIdentifier newSignaturePolicyIdentifier(SignaturePolicyId signaturePolicyId);
    
    public abstract SignaturePolicyIdentifier newSignaturePolicyIdentifier();
    
    /**
     * The policy hash is given either as a DigestMethod plus the policy Data, or as a ready
     * DigestAlgAndValue in the overload below.
     */
    public abstract SignaturePolicyId newSignaturePolicyId(ObjectIdentifier sigPolicyId, List transforms, DigestMethod digestMethod, Data policyData, List sigPolicyQualifiers);
    
    public abstract SignaturePolicyId newSignaturePolicyId(ObjectIdentifier sigPolicyId, List transforms, DigestAlgAndValue sigPolicyHash, List sigPolicyQualifiers);
    
    public abstract SigPolicyQualifier newSigPolicyQualifier(List sigPolicyQualifier);
    
    public abstract SPURI newSPURI(String uri);
    
    public abstract SPUserNotice newSPUserNotice(String explicitText, NoticeRef noticeRef);
    
    public abstract NoticeRef newNoticeRef(String organization, List noticeNumbers);
    
    public abstract SPDocSpecification newSPDocSpecification(String identifier, Identifier.Qualifier qualifier, String description, List documentationReferences);
    
    /**
     * The three SignaturePolicyStore creators share the SPDocSpecification and id and differ only
     * in how the policy document is given: a local URI string, a byte array or an InputStream.
     */
    public abstract SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification spDocSpecification, String sigPolDocLocalURI, String id);
    
    public abstract SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification spDocSpecification, byte[] signaturePolicyDocument, String id);
    
    public abstract SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification spDocSpecification, InputStream signaturePolicyDocument, String id);
    
    public abstract SignatureProductionPlace newSignatureProductionPlace(String city, String stateOrProvince, String postalCode, String countryName);
    
    public abstract SignatureProductionPlaceV2 newSignatureProductionPlaceV2(String city, String streetAddress, String stateOrProvince, String postalCode, String countryName);
    
    public abstract SignerRole newSignerRole(List claimedRoles, List certifiedRoles);
    
    public abstract ClaimedRole newClaimedRole(List content);
    
    public abstract CertifiedRole newCertifiedRole(byte[] attributeCertificate, String id, String encoding);
    
    public abstract X509AttributeCertificate newX509AttributeCertificate(byte[] attributeCertificate, String id, String encoding);
    
    public abstract OtherAttributeCertificate newOtherAttributeCertificate(List otherAttributeCertificateData);
    
    public abstract CertifiedRoleV2 newCertifiedRoleV2(X509AttributeCertificate content);
    
    public abstract CertifiedRoleV2 newCertifiedRoleV2(OtherAttributeCertificate content);
    
    public abstract SignedAssertion newSignedAssertion(List content);
    
    public abstract SignerRoleV2 newSignerRoleV2(List claimedRoles, List certifiedRoles, List signedAssertions);
    
    public abstract DataObjectFormat newDataObjectFormat(String description, ObjectIdentifier objectIdentifier, String mimeType, String encoding, String objectReference);
    
    public abstract CommitmentTypeIndication newCommitmentTypeIndication(ObjectIdentifier commitmentTypeId, List objectReferences, List commitmentTypeQualifiers);
    public abstract CommitmentTypeQualifier newCommitmentTypeQualifer(List content);
    
    public abstract Include newInclude(String uri, boolean referencedData);
    
    public abstract Include newInclude(String uri);
    
    /**
     * All-data-objects time stamps come in a pair, with and without an explicit list of includes,
     * whereas IndividualDataObjectsTimeStamp below exists only with includes.
     */
    public abstract AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(List includes, CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    public abstract AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    public abstract IndividualDataObjectsTimeStamp newIndividualDataObjectsTimeStamp(List includes, CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    
    /**
     * The three CounterSignature creators add, step by step, a KeySelector and then an id to the
     * wrapped XMLSignature.
     */
    public abstract CounterSignature newCounterSignature(XMLSignature signature);
    
    public abstract CounterSignature newCounterSignature(XMLSignature signature, KeySelector selector);
    
    public abstract CounterSignature newCounterSignature(XMLSignature signature, KeySelector selector, String id);
    
    /**
     * Same pairing as the other time-stamp creators: one form takes an include list, the other
     * only canonicalization method, id and encoding.
     */
    public abstract SignatureTimeStamp newSignatureTimeStamp(List signatureValueIncludes, CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    public abstract SignatureTimeStamp newSignatureTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    
    public abstract CompleteCertificateRefs newCompleteCertificateRefs(List certIDList, String id);
    
    public abstract CompleteCertificateRefsV2 newCompleteCertificateRefsV2(List certIDList, String id);
    
    public abstract CompleteRevocationRefs newCompleteRevocationRefs(List crlRefs, List ocspRefs, List otherRefs, String id);
    
    /**
     * CRLRef, like OCSPRef below, is built from the raw CRL with a DigestMethod, from an
     * identifier plus a precomputed DigestAlgAndValue, or from an identifier plus a DigestMethod
     * and an InputStream.
     */
    public abstract CRLRef newCRLRef(X509CRL crl, DigestMethod digestMethod, String crlRefsURI);
    
    public abstract CRLRef newCRLRef(CRLIdentifier crlIdentifier, DigestAlgAndValue digestAlgAndValue);
    
    public abstract CRLRef newCRLRef(CRLIdentifier crlIdentifier, DigestMethod digestMethod, InputStream crl);
    
    public abstract CRLIdentifier newCRLIdentifier(String issuer, Date issueTime, BigInteger number, String refsURI);
    
    public abstract OCSPRef newOCSPRef(byte[] ocspResponse, DigestMethod digestMethod, String uri);
    
    public abstract OCSPRef newOCSPRef(OCSPIdentifier ocspIdentifier, DigestAlgAndValue digestAlgAndValue);
    
    public abstract OCSPRef newOCSPRef(OCSPIdentifier ocspIdentifier, DigestMethod digestMethod, InputStream ocspResponse);
    
    /**
     * The responder is identified either by name here or by key hash bytes in the next overload.
     */
    public abstract OCSPIdentifier newOCSPIdentifier(String responderName, Date producedAt, String refsURI);

    public abstract OCSPIdentifier newOCSPIdentifier(byte[] responderKeyHash, Date producedAt, String refsURI);
    
    public abstract OtherRef newOtherRef(List otherReferences);
    
    public abstract AttributeCertificateRefs newAttributeCertificateRefs (List attributeCertificateRefValues, String id);
    
    public abstract AttributeCertificateRefsV2 newAttributeCertificateRefsV2 (List attributeCertificateRefValues, String id);
    
    public abstract AttributeRevocationRefs newAttributeRevocationRefs(List crlRefs, List ocspRefs, List otherRefs, String id);
    
    public abstract SigAndRefsTimeStamp newSigAndRefsTimeStamp(List signatureTimestampIncludes, CanonicalizationMethod canonicalizationMethod, String id,  String encoding);
    public abstract SigAndRefsTimeStamp newSigAndRefsTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    
    public abstract SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(List signatureTimestampIncludes, CanonicalizationMethod canonicalizationMethod, String id,  String encoding);
    public abstract SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    
    public abstract RefsOnlyTimeStamp newRefsOnlyTimeStamp(List refsOnlyTimestampIncludes, CanonicalizationMethod canonicalizationMethod, String id,  String encoding);
    public abstract RefsOnlyTimeStamp newRefsOnlyTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    
    public abstract RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(List refsOnlyTimestampIncludes, CanonicalizationMethod canonicalizationMethod, String id,  String encoding);
    public abstract RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    
    /**
     * Validation data is given either as loose lists or as already built CertificateValues and
     * RevocationValues; both forms take an id and a uri.
     */
    public abstract TimeStampValidationData newTimeStampValidationData(List certificates, List crlValues, List ocspValues, List otherValues, String id, String uri);
    
    public abstract TimeStampValidationData newTimeStampValidationData(CertificateValues certificateValues, RevocationValues revocationValues, String id, String uri);
    
    public abstract CertificateValues newCertificateValues(List encapsulatedX509CertificateList, String id);
    
    public abstract AttrAuthoritiesCertValues newAttrAuthoritiesCertValues(List encapsulatedX509CertificateList, String id);
    
    public abstract EncapsulatedX509Certificate newEncapsulatedX509Certificate(X509Certificate encapsulatedX509CertificateValue, String id, String encoding);
    
    public abstract OtherCertificate newOtherCerificate(List otherCertificateValue);
    
    public abstract RevocationValues newRevocationValues(List crlValues, List ocspValues, List otherValues, String id);
    
    public abstract AttributeRevocationValues newAttributeRevocationValues(List crlValues, List ocspValues, List otherValues, String id);
    
    public abstract EncapsulatedCRLValue newEncapsulatedCRLValue(X509CRL crl, String id, String encoding);
    
    public abstract EncapsulatedOCSPValue newEncapsulatedOCSPValue(byte[] ocspResponse, String id, String encoding);
    
    public abstract OtherValue newOtherValue(List otherValueContent);
    
    public abstract ArchiveTimeStamp newArchiveTimeStamp(List archiveTimestampIncludesAndReferences, CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    public abstract ArchiveTimeStamp newArchiveTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding);
    
    public abstract DigestAlgAndValue newDigestAlgAndValue(DigestMethod digestMethod, byte[] digestValue);
    
    /**
     * order is an int paired with the digest bytes; RenewedDigests collects such values under one
     * DigestMethod, and its second creator takes no list at all.
     */
    public abstract RecomputedDigestValue newRecomputedDigestValue(int order, byte[] recomputedDigestValue);
    
    public abstract RenewedDigests newRenewedDigests(DigestMethod digestMethod, List recomputedDigestValues, String id);
    
    public abstract RenewedDigests newRenewedDigests(DigestMethod digestMethod, String id);
    
    public abstract UnsignedDataObjectProperty newUnsignedDataObjectProperty(List unverifiedContent);
    
    /**
     * Both QualifyingProperties creators declare NullPointerException; this one omits
     * UnsignedProperties.
     */
    public abstract QualifyingProperties newQualifyingProperties(SignedProperties signedProperties, String target, String id) throws NullPointerException;

    public abstract QualifyingProperties newQualifyingProperties(SignedProperties signedProperties, UnsignedProperties unsignedProperties, String target, String id) throws NullPointerException;

    public abstract SignedProperties newSignedProperties(SignedSignatureProperties signedSignatureProperties, SignedDataObjectProperties signedDataObjectProperties, String id);
    
    public abstract UnsignedProperties newUnsignedProperties(UnsignedSignatureProperties unsignedSignatureProperties, UnsignedDataObjectProperties unsignedDataObjectProperties, String id);
    
    /**
     * The two SignedSignatureProperties creators choose between the first and V2 forms of signing
     * certificate, production place and signer role; the interface has getters for both forms.
     */
    public abstract SignedSignatureProperties newSignedSignatureProperties(SigningTime signingTime, SigningCertificate signingCertificate, SignaturePolicyIdentifier signaturePolicyIdentifier, SignatureProductionPlace signatureProductionPlace, SignerRole signerRole, String id);
    
    public abstract SignedSignatureProperties newSignedSignatureProperties(SigningTime signingTime, SigningCertificateV2 signingCertificateV2, SignaturePolicyIdentifier signaturePolicyIdentifier, SignatureProductionPlaceV2 signatureProductionPlaceV2, SignerRoleV2 signerRoleV2, String id);
    
    public abstract SignedDataObjectProperties newSignedDataObjectProperties(List dataObjectFormats, List commitmentTypeIndications, List allDataObjectsTimeStamps, List individualDataObjectsTimeStamps, String id);
    
    /**
     * This creator takes CompleteCertificateRefs, AttributeCertificateRefs and a sig-and-refs
     * list; the next one swaps in the V2 types and also takes a SignaturePolicyStore. Neither
     * takes RenewedDigests.
     */
    public abstract UnsignedSignatureProperties newUnsignedSignatureProperties(List counterSignatures, List signatureTimeStamps, CompleteCertificateRefs completeCertificateRefs, CompleteRevocationRefs completeRevocationRefs, AttributeCertificateRefs attributeCertificateRefs, AttributeRevocationRefs attributeRevocationRefs, List sigAndRefsTimestamps, CertificateValues certificateValues, RevocationValues revocationValues, AttrAuthoritiesCertValues attrAuthoritiesCertValues, AttributeRevocationValues attributeRevocationValues, List archiveTimestamps, String id);
    
    public abstract UnsignedSignatureProperties newUnsignedSignatureProperties(List counterSignatures, List signatureTimeStamps, CompleteCertificateRefsV2 completeCertificateRefsV2, CompleteRevocationRefs completeRevocationRefs, AttributeCertificateRefsV2 attributeCertificateRefsV2, AttributeRevocationRefs attributeRevocationRefs, List sigAndRefsTimeStampsV2, CertificateValues certificateValues, RevocationValues revocationValues, AttrAuthoritiesCertValues attrAuthoritiesCertValues, AttributeRevocationValues attributeRevocationValues, List archiveTimestamps, SignaturePolicyStore signaturePolicyStore, String id);
    
    /**
     * Builds the properties from an untyped content list and an id only.
     */
    public abstract UnsignedSignatureProperties newUnsignedSignatureProperties(List unverifiedContent, String id);
    
    public abstract UnsignedDataObjectProperties newUnsignedDataObjectProperties(List unverifiedContent, String id);
    
    public abstract QualifyingPropertiesReference newQualifyingPropertiesReference(String uri, List transforms, String id);
    
    /**
     * Package-private helper that turns the checked ClassNotFoundException into
     * NoClassDefFoundError, an Error callers need not declare; only the message is carried over,
     * not the original exception.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
