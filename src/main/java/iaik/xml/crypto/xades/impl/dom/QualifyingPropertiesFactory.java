/*
 * Builds the DOM implementation objects for XAdES qualifying properties: each public method
 * constructs the matching Impl class from its arguments and returns it as the abstract interface
 * type. Most methods cast interface-typed arguments (digest and canonicalization methods,
 * identifiers, nested property objects) to their Impl classes, so those arguments must come from
 * this implementation; objects from another implementation fail with ClassCastException. Callers
 * assemble bottom-up: leaf items such as CertID, CRLRef, OCSPRef or time stamps first, then
 * containers such as SignedSignatureProperties and UnsignedSignatureProperties, then
 * SignedProperties and UnsignedProperties, and finally QualifyingProperties. Methods that accept
 * raw DER bytes parse them before construction and turn parse failures into
 * IllegalArgumentException. The only shared state is a static cached Class for the transform
 * implementation, filled on first use by newQualifyingPropertiesReference.
 */
package iaik.xml.crypto.xades.impl.dom;

import iaik.asn1.CodingException;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;
import iaik.xml.crypto.xades.AttributeCertificateRefs;
import iaik.xml.crypto.xades.AttributeCertificateRefsV2;
import iaik.xml.crypto.xades.AttributeRevocationRefs;
import iaik.xml.crypto.xades.AttributeRevocationValues;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertIDV2;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.CertifiedRole;
import iaik.xml.crypto.xades.CertifiedRoleV2;
import iaik.xml.crypto.xades.ClaimedRole;
import iaik.xml.crypto.xades.CommitmentTypeIndication;
import iaik.xml.crypto.xades.CommitmentTypeQualifier;
import iaik.xml.crypto.xades.CompleteCertificateRefs;
import iaik.xml.crypto.xades.CompleteCertificateRefsV2;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.IssuerSerial;
import iaik.xml.crypto.xades.IssuerSerialV2;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.OCSPIdentifier;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.OtherAttributeCertificate;
import iaik.xml.crypto.xades.OtherCertificate;
import iaik.xml.crypto.xades.OtherRef;
import iaik.xml.crypto.xades.OtherValue;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.QualifyingPropertiesReference;
import iaik.xml.crypto.xades.RecomputedDigestValue;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;
import iaik.xml.crypto.xades.RenewedDigests;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SPDocSpecification;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.SPUserNotice;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;
import iaik.xml.crypto.xades.SigPolicyQualifier;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignaturePolicyStore;
import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.SignatureProductionPlaceV2;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.SignedAssertion;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.SignerRoleV2;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningCertificateV2;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedDataObjectProperties;
import iaik.xml.crypto.xades.UnsignedDataObjectProperty;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.X509AttributeCertificate;
import iaik.xml.crypto.xades.impl.dom.properties.AllDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStamp132Impl;
import iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStamp141Impl;
import iaik.xml.crypto.xades.impl.dom.properties.AttrAuthoritiesCertValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CRLIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CRLRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertIDImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertIDV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.CertificateValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertifiedRoleImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertifiedRoleV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.ClaimedRoleImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeIndicationImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeQualifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CounterSignatureImpl;
import iaik.xml.crypto.xades.impl.dom.properties.DataObjectFormatImpl;
import iaik.xml.crypto.xades.impl.dom.properties.DigestAlgAndValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedCRLValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedOCSPValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedX509CertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IncludeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IndividualDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IssuerSerialImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IssuerSerialV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.NoticeRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OCSPIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OCSPRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.ObjectIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherAttributeCertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherCertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesReferenceImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RecomputedDigestValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.RenewedDigestsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SPDocSpecificationImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SPURIImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SPUserNoticeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SigPolicyHashImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigPolicyQualifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyIdImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyStoreImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureProductionPlaceImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureProductionPlaceV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedAssertionImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedDataObjectPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedSignaturePropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignerRoleImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignerRoleV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningCertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningCertificateV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningTimeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.TimeStampValidationDataImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertyImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedSignaturePropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.X509AttributeCertificateImpl;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;

/**
 * Concrete factory for the abstract XAdES factory contract; getProvider(), used by
 * getURIDereferencer, is inherited from the superclass.
 */
public class QualifyingPropertiesFactory extends iaik.xml.crypto.xades.QualifyingPropertiesFactory {

  /**
   * Ignores the argument and answers false for every feature name, so any caller that probes for
   * an optional feature sees it as unsupported.
   */
  public boolean isFeatureSupported(String feature) {
    return false;
  }

  /**
   * Delegates to the provider this factory came from; the cast throws ClassCastException if that
   * provider is not an XSecProvider.
   */
  public URIDereferencer getURIDereferencer() {
    return ((XSecProvider) getProvider()).getURIDereferencer();
  }

  /**
   * No-argument form; whatever value the property ends up holding is decided by the
   * SigningTimeImpl constructor, not here.
   */
  public SigningTime newSigningTime() {
    return new SigningTimeImpl();
  }

  /**
   * Passes the given date straight to SigningTimeImpl; this method does not check it.
   */
  public SigningTime newSigningTime(Date signingTime) {
    return new SigningTimeImpl(signingTime);
  }

  /**
   * The list goes to SigningCertificateImpl as given; no element check or null check happens in
   * this method.
   */
  public SigningCertificate newSigningCertificate(List certificates) {
    return new SigningCertificateImpl(certificates);
  }

  /**
   * Builds the CertID from a complete certificate; the digest method must be a DigestMethodImpl or
   * the cast throws ClassCastException.
   */
  public CertID newCertID(String uri, X509Certificate certificate, DigestMethod digestMethod) {
    return new CertIDImpl(uri, certificate, (DigestMethodImpl) digestMethod);
  }

  /**
   * Variant with a separately supplied issuer/serial and a stream source instead of a certificate
   * object; both interface arguments must be this package's Impl types.
   */
  public CertID newCertID(String uri, IssuerSerial issuerSerial, DigestMethod digestMethod, InputStream source) {
    return new CertIDImpl(uri, (IssuerSerialImpl) issuerSerial, (DigestMethodImpl) digestMethod, source);
  }

  /**
   * Variant that receives the digest bytes directly along with the method they belong to, so
   * nothing in this method reads certificate data.
   */
  public CertID newCertID(String uri, DigestMethod digestMethod, byte[] digestValue, IssuerSerial issuerSerial) {
    return new CertIDImpl(uri, (DigestMethodImpl) digestMethod, digestValue, (IssuerSerialImpl) issuerSerial);
  }

  /**
   * The issuer name stays a plain string here; any parsing or validation of it is left to
   * IssuerSerialImpl.
   */
  public IssuerSerial newIssuerSerial(String issuerName, BigInteger serialNumber) {
    return new IssuerSerialImpl(issuerName, serialNumber);
  }

  /**
   * V2 counterpart of newSigningCertificate; the list is forwarded unchanged to
   * SigningCertificateV2Impl.
   */
  public SigningCertificateV2 newSigningCertificateV2(List certIds) {
    return new SigningCertificateV2Impl(certIds);
  }

  /**
   * The useIssuerSerialV2 flag is forwarded unchanged; the certificate supplies the data the
   * CertIDV2Impl is built from.
   */
  public CertIDV2 newCertIDV2(String uri, X509Certificate certificate, DigestMethod digestMethod, boolean useIssuerSerialV2) {
    return new CertIDV2Impl(uri, certificate, (DigestMethodImpl) digestMethod, useIssuerSerialV2);
  }

  /**
   * Stream-based V2 variant with no issuer/serial element at all, unlike the overload that
   * follows.
   */
  public CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, InputStream source) {
    return new CertIDV2Impl(uri, (DigestMethodImpl) digestMethod, source);
  }

  /**
   * Stream-based V2 variant with an explicit issuer/serial; that argument must be an
   * IssuerSerialV2Impl.
   */
  public CertIDV2 newCertIDV2(String uri, IssuerSerialV2 issuerSerialV2, DigestMethod digestMethod, InputStream source) {
    return new CertIDV2Impl(uri, (IssuerSerialV2Impl) issuerSerialV2, (DigestMethodImpl) digestMethod, source);
  }

  /**
   * V2 variant taking finished digest bytes and no issuer/serial.
   */
  public CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, byte[] digestValue) {
    return new CertIDV2Impl(uri, (DigestMethodImpl) digestMethod, digestValue);
  }

  /**
   * V2 variant taking finished digest bytes plus an issuer/serial; both interface arguments are
   * cast to Impl types.
   */
  public CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, byte[] digestValue, IssuerSerialV2 issuerSerialV2) {
    return new CertIDV2Impl(uri, (DigestMethodImpl) digestMethod, digestValue, (IssuerSerialV2Impl) issuerSerialV2);
  }

  /**
   * Builds the V2 issuer/serial from a name string and serial number, like newIssuerSerial.
   */
  public IssuerSerialV2 newIssuerSerialV2(String issuerName, BigInteger serialNumber) {
    return new IssuerSerialV2Impl(issuerName, serialNumber);
  }

  /**
   * Builds the V2 issuer/serial from a certificate instead of separate name and serial values.
   */
  public IssuerSerialV2 newIssuerSerialV2(X509Certificate certificate) {
    return new IssuerSerialV2Impl(certificate);
  }

  /**
   * Identifier, qualifier, description and documentation references go straight to
   * ObjectIdentifierImpl; the result is what later casts to ObjectIdentifierImpl expect.
   */
  public ObjectIdentifier newObjectIdentifier(String identifier, Identifier.Qualifier qualifier, String description, List documentationReferences) {
    return new ObjectIdentifierImpl(identifier, qualifier, description, documentationReferences);
  }

  /**
   * Same four inputs as newObjectIdentifier, but produces the SPDocSpecification type used by
   * newSignaturePolicyStore.
   */
  public SPDocSpecification newSPDocSpecification(String identifier, Identifier.Qualifier qualifier, String description, List documentationReferences) {
    return new SPDocSpecificationImpl(identifier, qualifier, description, documentationReferences);
  }

  /**
   * Passes null as the policy id, producing an identifier that carries no explicit
   * SignaturePolicyId.
   */
  public SignaturePolicyIdentifier newSignaturePolicyIdentifier() {
    return new SignaturePolicyIdentifierImpl(null);
  }

  /**
   * The policy id is passed without a cast, unlike most arguments in this class.
   */
  public SignaturePolicyIdentifier newSignaturePolicyIdentifier(SignaturePolicyId signaturePolicyId) {
    return new SignaturePolicyIdentifierImpl(signaturePolicyId);
  }

  /**
   * Takes the policy Data together with a digest method instead of a finished hash; sigPolicyId
   * must be an ObjectIdentifierImpl and the method a DigestMethodImpl.
   */
  public SignaturePolicyId newSignaturePolicyId(ObjectIdentifier sigPolicyId, List transforms, DigestMethod digestMethod, Data policyData, List sigPolicyQualifiers) {
    return new SignaturePolicyIdImpl((ObjectIdentifierImpl) sigPolicyId, transforms, (DigestMethodImpl) digestMethod, policyData, sigPolicyQualifiers);
  }

  /**
   * Re-wraps the caller's DigestAlgAndValue as a SigPolicyHashImpl by reading out its method and
   * value; a null sigPolicyHash throws NullPointerException at the first getter, and its method
   * must be a DigestMethodImpl.
   */
  public SignaturePolicyId newSignaturePolicyId(ObjectIdentifier sigPolicyId, List transforms, DigestAlgAndValue sigPolicyHash, List sigPolicyQualifiers) {
    SigPolicyHashImpl policyHash = new SigPolicyHashImpl((DigestMethodImpl) sigPolicyHash.getDigestMethod(), sigPolicyHash.getDigestValue());
    // The transforms list and qualifier list pass through unchanged; only the identifier is cast.
    return new SignaturePolicyIdImpl((ObjectIdentifierImpl) sigPolicyId, transforms, policyHash, sigPolicyQualifiers);
  }

  /**
   * The qualifier content list is forwarded as-is to SigPolicyQualifierImpl.
   */
  public SigPolicyQualifier newSigPolicyQualifier(List sigPolicyQualifier) {
    return new SigPolicyQualifierImpl(sigPolicyQualifier);
  }

  /**
   * Wraps a single URI string as a policy qualifier.
   */
  public SPURI newSPURI(String uri) {
    return new SPURIImpl(uri);
  }

  /**
   * Explicit text and notice reference may be combined; the NoticeRef is passed without a cast.
   */
  public SPUserNotice newSPUserNotice(String explicitText, NoticeRef noticeRef) {
    return new SPUserNoticeImpl(explicitText, noticeRef);
  }

  /**
   * The organization and its list of notice numbers are forwarded unchanged.
   */
  public NoticeRef newNoticeRef(String organization, List noticeNumbers) {
    return new NoticeRefImpl(organization, noticeNumbers);
  }

  /**
   * Store form that points to the policy document by local URI rather than embedding it.
   */
  public SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification spDocSpecification, String sigPolDocLocalURI, String id) {
    return new SignaturePolicyStoreImpl(spDocSpecification, sigPolDocLocalURI, id);
  }

  /**
   * Store form that embeds the policy document from a byte array.
   */
  public SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification spDocSpecification, byte[] signaturePolicyDocument, String id) {
    return new SignaturePolicyStoreImpl(spDocSpecification, signaturePolicyDocument, id);
  }

  /**
   * Store form that embeds the policy document read from a stream; all three overloads differ only
   * in the second argument's type.
   */
  public SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification spDocSpecification, InputStream signaturePolicyDocument, String id) {
    return new SignaturePolicyStoreImpl(spDocSpecification, signaturePolicyDocument, id);
  }

  /**
   * Four address fields, without the street address that the V2 form adds.
   */
  public SignatureProductionPlace newSignatureProductionPlace(String city, String stateOrProvince, String postalCode, String countryName) {
    return new SignatureProductionPlaceImpl(city, stateOrProvince, postalCode, countryName);
  }

  /**
   * V2 form; the extra streetAddress sits second, between city and stateOrProvince, so argument
   * order matters when calling.
   */
  public SignatureProductionPlaceV2 newSignatureProductionPlaceV2(String city, String streetAddress, String stateOrProvince, String postalCode, String countryName) {
    return new SignatureProductionPlaceV2Impl(city, streetAddress, stateOrProvince, postalCode, countryName);
  }

  /**
   * Claimed and certified role lists are forwarded unchanged to SignerRoleImpl.
   */
  public SignerRole newSignerRole(List claimedRoles, List certifiedRoles) {
    return new SignerRoleImpl(claimedRoles, certifiedRoles);
  }

  /**
   * The claimed role content list is forwarded unchanged.
   */
  public ClaimedRole newClaimedRole(List content) {
    return new ClaimedRoleImpl(content);
  }

  /**
   * Parses the DER bytes into an AttributeCertificate first so malformed input fails here; the
   * checked CertificateException becomes an IllegalArgumentException whose message ends with the
   * parser's own message.
   */
  public CertifiedRole newCertifiedRole(byte[] attributeCertificate, String id, String encoding) {
    try {
      return new CertifiedRoleImpl(new AttributeCertificate(attributeCertificate), id, encoding);
    } catch (CertificateException cerException) {
      throw new IllegalArgumentException("Argument 'attributeCertificate' is not a valid DER encoded attribute certificate. " + cerException.getMessage());
    }
  }

  /**
   * Same parse-and-rethrow pattern as newCertifiedRole, but the parsed certificate is wrapped as
   * an X509AttributeCertificateImpl, a form that newCertifiedRoleV2 accepts.
   */
  public X509AttributeCertificate newX509AttributeCertificate(byte[] attributeCertificate, String id, String encoding) {
    try {
      return new X509AttributeCertificateImpl(new AttributeCertificate(attributeCertificate), id, encoding);
    } catch (CertificateException cerException) {
      throw new IllegalArgumentException("Argument 'attributeCertificate' is not a valid DER encoded attribute certificate. " + cerException.getMessage());
    }
  }

  /**
   * Content list for a non-X.509 attribute certificate, forwarded unchanged.
   */
  public OtherAttributeCertificate newOtherAttributeCertificate(List otherAttributeCertificateData) {
    return new OtherAttributeCertificateImpl(otherAttributeCertificateData);
  }

  /**
   * Overload chosen by static type: this one wraps an X.509 attribute certificate.
   */
  public CertifiedRoleV2 newCertifiedRoleV2(X509AttributeCertificate content) {
    return new CertifiedRoleV2Impl(content);
  }

  /**
   * Overload chosen by static type: this one wraps an other-format attribute certificate.
   */
  public CertifiedRoleV2 newCertifiedRoleV2(OtherAttributeCertificate content) {
    return new CertifiedRoleV2Impl(content);
  }

  /**
   * The assertion content list is forwarded unchanged.
   */
  public SignedAssertion newSignedAssertion(List content) {
    return new SignedAssertionImpl(content);
  }

  /**
   * V2 signer role adds a list of signed assertions to the claimed and certified role lists.
   */
  public SignerRoleV2 newSignerRoleV2(List claimedRoles, List certifiedRoles, List signedAssertions) {
    return new SignerRoleV2Impl(claimedRoles, certifiedRoles, signedAssertions);
  }

  /**
   * Only the object identifier is cast; description, MIME type, encoding and object reference pass
   * through as strings.
   */
  public DataObjectFormat newDataObjectFormat(String description, ObjectIdentifier objectIdentifier, String mimeType, String encoding, String objectReference) {
    return new DataObjectFormatImpl(description, (ObjectIdentifierImpl) objectIdentifier, mimeType, encoding, objectReference);
  }

  /**
   * The commitment type id must be an ObjectIdentifierImpl; the reference and qualifier lists pass
   * through unchanged.
   */
  public CommitmentTypeIndication newCommitmentTypeIndication(ObjectIdentifier commitmentTypeId, List objectReferences, List commitmentTypeQualifiers) {
    return new CommitmentTypeIndicationImpl((ObjectIdentifierImpl) commitmentTypeId, objectReferences, commitmentTypeQualifiers);
  }

  /**
   * Content list is forwarded unchanged to CommitmentTypeQualifierImpl.
   */
  public CommitmentTypeQualifier newCommitmentTypeQualifer(List content) {
    return new CommitmentTypeQualifierImpl(content);
  }

  /**
   * Include with an explicit referencedData flag.
   */
  public Include newInclude(String uri, boolean referencedData) {
    return new IncludeImpl(uri, referencedData);
  }

  /**
   * Include built from the URI alone; the flag value is then left to the IncludeImpl constructor.
   */
  public Include newInclude(String uri) {
    return new IncludeImpl(uri);
  }

  /**
   * The canonicalization method must be a CanonicalizationMethodImpl; the includes list goes
   * through unchanged.
   */
  public AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(List includes, CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    return new AllDataObjectsTimeStampImpl(includes, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  /**
   * Same as the previous overload with a null includes list.
   */
  public AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    return new AllDataObjectsTimeStampImpl(null, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  /**
   * Unlike the all-objects time stamp, this type has no overload without includes.
   */
  public IndividualDataObjectsTimeStamp newIndividualDataObjectsTimeStamp(List includes, CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    return new IndividualDataObjectsTimeStampImpl(includes, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  /**
   * Passes null as the second argument to the two-argument CounterSignatureImpl constructor; the
   * two overloads below use the three-argument one.
   */
  public CounterSignature newCounterSignature(XMLSignature signature) {
    return new CounterSignatureImpl((XMLSignatureImpl) signature, null);
  }

  public CounterSignature newCounterSignature(XMLSignature signature, KeySelector selector) {
    // Three-argument constructor with a null id.
    return new CounterSignatureImpl((XMLSignatureImpl) signature, selector, null);
  }

  public CounterSignature newCounterSignature(XMLSignature signature, KeySelector selector, String id) {
    // The signature must be an XMLSignatureImpl; the key selector and id are forwarded unchanged.
    return new CounterSignatureImpl((XMLSignatureImpl) signature, selector, id);
  }

  public SignatureTimeStamp newSignatureTimeStamp(List signatureValueIncludes, CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // The canonicalization method is cast; the list of signature value includes is forwarded
    // unchanged.
    return new SignatureTimeStampImpl(signatureValueIncludes, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public SignatureTimeStamp newSignatureTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // Same as the previous overload with a null includes list.
    return new SignatureTimeStampImpl(null, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public CompleteCertificateRefs newCompleteCertificateRefs(List certIDList, String id) {
    // The CertID list and id are forwarded unchanged.
    return new CompleteCertificateRefsImpl(certIDList, id);
  }

  public CompleteCertificateRefsV2 newCompleteCertificateRefsV2(List certIDList, String id) {
    // V2 form; the list is forwarded without checking what kind of CertID it holds.
    return new CompleteCertificateRefsV2Impl(certIDList, id);
  }

  public CompleteRevocationRefs newCompleteRevocationRefs(List crlRefs, List ocspRefs, List otherRefs, String id) {
    // CRL, OCSP and other reference lists are forwarded unchanged.
    return new CompleteRevocationRefsImpl(crlRefs, ocspRefs, otherRefs, id);
  }

  public CRLRef newCRLRef(X509CRL crl, DigestMethod digestMethod, String crlRefsURI) {
    // Derives the reference from an X509CRL object; the digest method must be a DigestMethodImpl.
    return new CRLRefImpl(crl, (DigestMethodImpl) digestMethod, crlRefsURI);
  }

  public CRLRef newCRLRef(CRLIdentifier crlIdentifier, DigestAlgAndValue digestAlgAndValue) {
    // Builds the reference from already prepared parts; both arguments must be this package's Impl
    // types.
    return new CRLRefImpl((CRLIdentifierImpl) crlIdentifier, (DigestAlgAndValueImpl) digestAlgAndValue);
  }

  public CRLRef newCRLRef(CRLIdentifier crlIdentifier, DigestMethod digestMethod, InputStream crl) {
    // Variant that passes the CRL as a stream together with its identifier and digest method.
    return new CRLRefImpl((CRLIdentifierImpl) crlIdentifier, (DigestMethodImpl) digestMethod, crl);
  }

  public CRLIdentifier newCRLIdentifier(String issuer, Date issueTime, BigInteger number, String refsURI) {
    // Issuer, issue time, CRL number and URI are forwarded unchanged.
    return new CRLIdentifierImpl(issuer, issueTime, number, refsURI);
  }

  public OCSPRef newOCSPRef(OCSPIdentifier ocspIdentifier, DigestAlgAndValue digestAlgAndValue) {
    // Builds the reference from already prepared parts; both arguments are cast to Impl types.
    return new OCSPRefImpl((OCSPIdentifierImpl) ocspIdentifier, (DigestAlgAndValueImpl) digestAlgAndValue);
  }

  public OCSPRef newOCSPRef(byte[] ocspResponse, DigestMethod digestMethod, String uri) {
    // Parses the DER bytes into an OCSPResponse here; an unsupported response type and a malformed
    // encoding are reported as two different IllegalArgumentException messages, each ending with
    // the cause's message.
    try {
      return new OCSPRefImpl(new OCSPResponse(ocspResponse), (DigestMethodImpl) digestMethod, uri);
    } catch (UnknownResponseException e) {
      throw new IllegalArgumentException("Argument 'ocspResponse' is of an unsupported OCSPResponse type. " + e.getMessage());
    } catch (CodingException e) {
      throw new IllegalArgumentException("Argument 'ocspResponse' is not a valid DER encoded OCSPResponse. " + e.getMessage());
    }
  }

  public OCSPRef newOCSPRef(OCSPIdentifier ocspIdentifier, DigestMethod digestMethod, InputStream ocspResponse) {
    // Variant that passes the OCSP response as a stream along with a prepared identifier.
    return new OCSPRefImpl((OCSPIdentifierImpl) ocspIdentifier, (DigestMethodImpl) digestMethod, ocspResponse);
  }

  public OCSPIdentifier newOCSPIdentifier(String responderName, Date producedAt, String refsURI) {
    // Identifies the responder by name; the next overload uses a key hash instead.
    return new OCSPIdentifierImpl(responderName, producedAt, refsURI);
  }

  public OCSPIdentifier newOCSPIdentifier(byte[] responderKeyHash, Date producedAt, String refsURI) {
    // Identifies the responder by key hash bytes rather than by name.
    return new OCSPIdentifierImpl(responderKeyHash, producedAt, refsURI);
  }

  public OtherRef newOtherRef(List otherReferences) {
    // The list of other references is forwarded unchanged.
    return new OtherRefImpl(otherReferences);
  }

  public AttributeCertificateRefs newAttributeCertificateRefs(List attributeCertificateRefValues, String id) {
    // The list and id are forwarded unchanged to AttributeCertificateRefsImpl.
    return new AttributeCertificateRefsImpl(attributeCertificateRefValues, id);
  }

  public AttributeCertificateRefsV2 newAttributeCertificateRefsV2(List attributeCertificateRefValues, String id) {
    // V2 form of newAttributeCertificateRefs, forwarded the same way.
    return new AttributeCertificateRefsV2Impl(attributeCertificateRefValues, id);
  }

  public AttributeRevocationRefs newAttributeRevocationRefs(List crlRefs, List ocspRefs, List otherRefs, String id) {
    // Same three reference lists as newCompleteRevocationRefs, but for attribute certificates.
    return new AttributeRevocationRefsImpl(crlRefs, ocspRefs, otherRefs, id);
  }

  public SigAndRefsTimeStamp newSigAndRefsTimeStamp(List signatureTimestampIncludes, CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // The canonicalization method is cast; the includes list is forwarded unchanged.
    return new SigAndRefsTimeStampImpl(signatureTimestampIncludes, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public SigAndRefsTimeStamp newSigAndRefsTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // Same as the previous overload with a null includes list.
    return new SigAndRefsTimeStampImpl(null, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(List signatureTimestampIncludes, CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // V2 form, forwarded the same way.
    return new SigAndRefsTimeStampV2Impl(signatureTimestampIncludes, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // V2 form with a null includes list.
    return new SigAndRefsTimeStampV2Impl(null, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public RefsOnlyTimeStamp newRefsOnlyTimeStamp(List refsOnlyTimestampIncludes, CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // The canonicalization method is cast; the includes list is forwarded unchanged.
    return new RefsOnlyTimeStampImpl(refsOnlyTimestampIncludes, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public RefsOnlyTimeStamp newRefsOnlyTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // Same as the previous overload with a null includes list.
    return new RefsOnlyTimeStampImpl(null, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(List refsOnlyTimestampIncludes, CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // V2 form, forwarded the same way.
    return new RefsOnlyTimeStampV2Impl(refsOnlyTimestampIncludes, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // V2 form with a null includes list.
    return new RefsOnlyTimeStampV2Impl(null, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public CertificateValues newCertificateValues(List encapsulatedX509CertificateList, String id) {
    // The list of encapsulated certificates and the id are forwarded unchanged.
    return new CertificateValuesImpl(encapsulatedX509CertificateList, id);
  }

  public AttrAuthoritiesCertValues newAttrAuthoritiesCertValues(List encapsulatedX509CertificateList, String id) {
    // Same inputs as newCertificateValues, producing the attribute authority variant.
    return new AttrAuthoritiesCertValuesImpl(encapsulatedX509CertificateList, id);
  }

  public EncapsulatedX509Certificate newEncapsulatedX509Certificate(X509Certificate encapsulatedX509CertificateValue, String id, String encoding) {
    // The X509Certificate object, id and encoding are forwarded unchanged.
    return new EncapsulatedX509CertificateImpl(encapsulatedX509CertificateValue, id, encoding);
  }

  public OtherCertificate newOtherCerificate(List otherCertificateValue) {
    // The list of other certificate values is forwarded unchanged.
    return new OtherCertificateImpl(otherCertificateValue);
  }

  public RevocationValues newRevocationValues(List crlValues, List ocspValues, List otherValues, String id) {
    // CRL, OCSP and other value lists are forwarded unchanged.
    return new RevocationValuesImpl(crlValues, ocspValues, otherValues, id);
  }

  public AttributeRevocationValues newAttributeRevocationValues(List crlValues, List ocspValues, List otherValues, String id) {
    // Same three value lists as newRevocationValues, but for attribute certificates.
    return new AttributeRevocationValuesImpl(crlValues, ocspValues, otherValues, id);
  }

  public EncapsulatedCRLValue newEncapsulatedCRLValue(X509CRL crl, String id, String encoding) {
    // Wraps an X509CRL object directly; no parsing happens in this method.
    return new EncapsulatedCRLValueImpl(crl, id, encoding);
  }

  public EncapsulatedOCSPValue newEncapsulatedOCSPValue(byte[] ocspResponse, String id, String encoding) {
    // Same parse-and-rethrow handling as the byte-array newOCSPRef, with the parsed response
    // wrapped as an EncapsulatedOCSPValueImpl.
    try {
      return new EncapsulatedOCSPValueImpl(new OCSPResponse(ocspResponse), id, encoding);
    } catch (UnknownResponseException e) {
      throw new IllegalArgumentException("Argument 'ocspResponse' is of an unsupported OCSPResponse type. " + e.getMessage());
    } catch (CodingException e) {
      throw new IllegalArgumentException("Argument 'ocspResponse' is not a valid DER encoded OCSPResponse. " + e.getMessage());
    }
  }

  public OtherValue newOtherValue(List otherValueContent) {
    // The content list is forwarded unchanged.
    return new OtherValueImpl(otherValueContent);
  }

  public ArchiveTimeStamp newArchiveTimeStamp(List archiveTimestampIncludesAndReferences, CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // The unsuffixed method always yields ArchiveTimeStamp141Impl; newArchiveTimeStamp132 must be
    // called to get ArchiveTimeStamp132Impl.
    return new ArchiveTimeStamp141Impl(archiveTimestampIncludesAndReferences, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public ArchiveTimeStamp newArchiveTimeStamp(CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // ArchiveTimeStamp141Impl with a null list of includes and references.
    return new ArchiveTimeStamp141Impl(null, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public ArchiveTimeStamp newArchiveTimeStamp132(List archiveTimestampIncludesAndReferences, CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // Explicit ArchiveTimeStamp132Impl variant with includes and references.
    return new ArchiveTimeStamp132Impl(archiveTimestampIncludesAndReferences, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public ArchiveTimeStamp newArchiveTimeStamp132(CanonicalizationMethod canonicalizationMethod, String id, String encoding) {
    // ArchiveTimeStamp132Impl with a null list of includes and references.
    return new ArchiveTimeStamp132Impl(null, (CanonicalizationMethodImpl) canonicalizationMethod, id, encoding);
  }

  public DigestAlgAndValue newDigestAlgAndValue(DigestMethod digestMethod, byte[] digestValue) {
    // The digest method must be a DigestMethodImpl; the value bytes are passed through.
    return new DigestAlgAndValueImpl((DigestMethodImpl) digestMethod, digestValue);
  }

  public RecomputedDigestValue newRecomputedDigestValue(int order, byte[] recomputedDigestValue) {
    // The null check runs before construction so the failure carries a message; the constructor
    // then takes value first and order second, the reverse of this method's parameter order.
    if (recomputedDigestValue == null) {
      throw new NullPointerException("Argument \"digestValue\" must not be null.");
    }
    return new RecomputedDigestValueImpl(recomputedDigestValue, order);
  }

  public RenewedDigests newRenewedDigests(DigestMethod digestMethod, String id) {
    // Digest method and id only, without any recomputed values.
    return new RenewedDigestsImpl((DigestMethodImpl) digestMethod, id);
  }

  public RenewedDigests newRenewedDigests(DigestMethod digestMethod, List recomputedDigestValues, String id) {
    // Also takes a list of recomputed values, such as those built by newRecomputedDigestValue.
    return new RenewedDigestsImpl((DigestMethodImpl) digestMethod, recomputedDigestValues, id);
  }

  public UnsignedDataObjectProperty newUnsignedDataObjectProperty(List unverifiedContent) {
    // The unverified content list is forwarded unchanged.
    return new UnsignedDataObjectPropertyImpl(unverifiedContent);
  }

  public QualifyingProperties newQualifyingProperties(SignedProperties signedProperties, UnsignedProperties unsignedProperties, String target, String id) throws NullPointerException {
    // NullPointerException is unchecked, so the throws clause does not force callers to catch it;
    // both property arguments must be this package's Impl types.
    return new QualifyingPropertiesImpl((SignedPropertiesImpl) signedProperties, (UnsignedPropertiesImpl) unsignedProperties, target, id);
  }

  public QualifyingProperties newQualifyingProperties(SignedProperties signedProperties, String target, String id) {
    // Same as the previous overload with null unsigned properties.
    return new QualifyingPropertiesImpl((SignedPropertiesImpl) signedProperties, null, target, id);
  }

  public SignedProperties newSignedProperties(SignedSignatureProperties signedSignatureProperties, SignedDataObjectProperties signedDataObjectProperties, String id) {
    // Both property containers are cast to their Impl classes; either argument being from another
    // implementation throws ClassCastException.
    return new SignedPropertiesImpl((SignedSignaturePropertiesImpl) signedSignatureProperties, (SignedDataObjectPropertiesImpl) signedDataObjectProperties, id);
  }

  public UnsignedProperties newUnsignedProperties(UnsignedSignatureProperties unsignedSignatureProperties, UnsignedDataObjectProperties unsignedDataObjectProperties, String id) {
    // Both containers are cast to their Impl classes, as in newSignedProperties.
    return new UnsignedPropertiesImpl((UnsignedSignaturePropertiesImpl) unsignedSignatureProperties, (UnsignedDataObjectPropertiesImpl) unsignedDataObjectProperties, id);
  }

  public SignedSignatureProperties newSignedSignatureProperties(SigningTime signingTime, SigningCertificate signingCertificate, SignaturePolicyIdentifier signaturePolicyIdentifier, SignatureProductionPlace signatureProductionPlace, SignerRole signerRole, String id) {
    // Version 1 form; every property argument is cast to its matching Impl type, and those static
    // types pick the matching SignedSignaturePropertiesImpl constructor.
    return new SignedSignaturePropertiesImpl((SigningTimeImpl) signingTime, (SigningCertificateImpl) signingCertificate, (SignaturePolicyIdentifierImpl) signaturePolicyIdentifier, (SignatureProductionPlaceImpl) signatureProductionPlace, (SignerRoleImpl) signerRole, id);
  }

  public SignedSignatureProperties newSignedSignatureProperties(SigningTime signingTime, SigningCertificateV2 signingCertificateV2, SignaturePolicyIdentifier signaturePolicyIdentifier, SignatureProductionPlaceV2 signatureProductionPlaceV2, SignerRoleV2 signerRoleV2, String id) {
    // Version 2 form: the V2 signing certificate, production place and signer role casts steer the
    // call to the V2 constructor; the signing time and policy identifier are shared with the first
    // form.
    return new SignedSignaturePropertiesImpl((SigningTimeImpl) signingTime, (SigningCertificateV2Impl) signingCertificateV2, (SignaturePolicyIdentifierImpl) signaturePolicyIdentifier, (SignatureProductionPlaceV2Impl) signatureProductionPlaceV2, (SignerRoleV2Impl) signerRoleV2, id);
  }

  public SignedDataObjectProperties newSignedDataObjectProperties(List dataObjectFormats, List commitmentTypeIndications, List allDataObjectsTimeStamps, List individualDataObjectsTimeStamps, String id) {
    // All four property lists and the id are forwarded unchanged.
    return new SignedDataObjectPropertiesImpl(dataObjectFormats, commitmentTypeIndications, allDataObjectsTimeStamps, individualDataObjectsTimeStamps, id);
  }

  public UnsignedSignatureProperties newUnsignedSignatureProperties(List counterSignatures, List signatureTimeStamps, CompleteCertificateRefs completeCertificateRefs, CompleteRevocationRefs completeRevocationRefs,
      AttributeCertificateRefs attributeCertificateRefs, AttributeRevocationRefs attributeRevocationRefs, List sigAndRefsTimestamps, CertificateValues certificateValues, RevocationValues revocationValues,
      AttrAuthoritiesCertValues attrAuthoritiesCertValues, AttributeRevocationValues attributeRevocationValues, List archiveTimestamps, String id) {

    // Each single-valued property is cast to its Impl class while the lists pass through
    // unchanged; parameter and constructor argument order match here.
    return new UnsignedSignaturePropertiesImpl(counterSignatures, signatureTimeStamps, (CompleteCertificateRefsImpl) completeCertificateRefs, (CompleteRevocationRefsImpl) completeRevocationRefs,
        (AttributeCertificateRefsImpl) attributeCertificateRefs, (AttributeRevocationRefsImpl) attributeRevocationRefs, sigAndRefsTimestamps, (CertificateValuesImpl) certificateValues,
        (RevocationValuesImpl) revocationValues, (AttrAuthoritiesCertValuesImpl) attrAuthoritiesCertValues, (AttributeRevocationValuesImpl) attributeRevocationValues, archiveTimestamps, id);
  }

  public UnsignedSignatureProperties newUnsignedSignatureProperties(List counterSignatures, List signatureTimeStamps, CompleteCertificateRefsV2 completeCertificateRefsV2, CompleteRevocationRefs completeRevocationRefs,
      AttributeCertificateRefsV2 attributeCertificateRefsV2, AttributeRevocationRefs attributeRevocationRefs, List sigAndRefsTimeStampsV2, CertificateValues certificateValues, RevocationValues revocationValues,
      AttrAuthoritiesCertValues attrAuthoritiesCertValues, AttributeRevocationValues attributeRevocationValues, List archiveTimestamps, SignaturePolicyStore signaturePolicyStore, String id) {

    // Unlike the parameter order, the signature policy store is passed before archiveTimestamps
    // here, so the two must stay in this position.
    return new UnsignedSignaturePropertiesImpl(counterSignatures, signatureTimeStamps, (CompleteCertificateRefsV2Impl) completeCertificateRefsV2, (CompleteRevocationRefsImpl) completeRevocationRefs,
        (AttributeCertificateRefsV2Impl) attributeCertificateRefsV2, (AttributeRevocationRefsImpl) attributeRevocationRefs, sigAndRefsTimeStampsV2, (CertificateValuesImpl) certificateValues,
        (RevocationValuesImpl) revocationValues, (AttrAuthoritiesCertValuesImpl) attrAuthoritiesCertValues, (AttributeRevocationValuesImpl) attributeRevocationValues,
        (SignaturePolicyStoreImpl) signaturePolicyStore, archiveTimestamps, id);
  }

  public UnsignedSignatureProperties newUnsignedSignatureProperties(List unverifiedContent, String id) {
    // Passes the unverified content in the first position followed by eleven nulls and the id, so
    // every other property slot stays empty.
    return new UnsignedSignaturePropertiesImpl(unverifiedContent, null, null, null, null, null, null, null, null, null, null, null, id);
  }

  public UnsignedDataObjectProperties newUnsignedDataObjectProperties(List unverifiedContent, String id) {
    // The unverified content list and id are forwarded unchanged.
    return new UnsignedDataObjectPropertiesImpl(unverifiedContent, id);
  }

  public QualifyingPropertiesReference newQualifyingPropertiesReference(String uri, List transforms, String id) {
    // Passes the transforms through Utils.copyList with the TransformImpl class; the conditional
    // expression loads that class by name on the first call and stores it in the static field, so
    // later calls reuse it.
    return new QualifyingPropertiesReferenceImpl(uri, Utils.copyList(transforms, (transformImplClass != null ? transformImplClass : (transformImplClass = classForName("iaik.xml.crypto.dsig.TransformImpl")))), id);
  }

  public TimeStampValidationData newTimeStampValidationData(List certificates, List crlValues, List ocspValues, List otherValues, String id, String uri) {
    // The constructor receives uri before id, the reverse of this method's parameter order.
    return new TimeStampValidationDataImpl(certificates, crlValues, ocspValues, otherValues, uri, id);
  }

  public TimeStampValidationData newTimeStampValidationData(CertificateValues certificateValues, RevocationValues revocationValues, String id, String uri) {
    // Container-based variant; as in the other overload, uri is passed before id.
    return new TimeStampValidationDataImpl(certificateValues, revocationValues, uri, id);
  }

  // Lazily loaded TransformImpl class.
  static Class transformImplClass;

  /**
   * Used for lazy loading by name; a missing class surfaces as NoClassDefFoundError, an unchecked
   * Error carrying the original message, so callers need no checked handling.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
