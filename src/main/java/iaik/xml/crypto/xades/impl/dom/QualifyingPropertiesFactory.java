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

public class QualifyingPropertiesFactory extends iaik.xml.crypto.xades.QualifyingPropertiesFactory {

  public boolean isFeatureSupported(String paramString) {
    return false;
  }

  public URIDereferencer getURIDereferencer() {
    return ((XSecProvider) getProvider()).getURIDereferencer();
  }

  public SigningTime newSigningTime() {
    return new SigningTimeImpl();
  }

  public SigningTime newSigningTime(Date paramDate) {
    return new SigningTimeImpl(paramDate);
  }

  public SigningCertificate newSigningCertificate(List paramList) {
    return new SigningCertificateImpl(paramList);
  }

  public CertID newCertID(String paramString, X509Certificate paramX509Certificate, DigestMethod paramDigestMethod) {
    return new CertIDImpl(paramString, paramX509Certificate, (DigestMethodImpl) paramDigestMethod);
  }

  public CertID newCertID(String paramString, IssuerSerial paramIssuerSerial, DigestMethod paramDigestMethod, InputStream paramInputStream) {
    return new CertIDImpl(paramString, (IssuerSerialImpl) paramIssuerSerial, (DigestMethodImpl) paramDigestMethod, paramInputStream);
  }

  public CertID newCertID(String paramString, DigestMethod paramDigestMethod, byte[] paramArrayOfByte, IssuerSerial paramIssuerSerial) {
    return new CertIDImpl(paramString, (DigestMethodImpl) paramDigestMethod, paramArrayOfByte, (IssuerSerialImpl) paramIssuerSerial);
  }

  public IssuerSerial newIssuerSerial(String paramString, BigInteger paramBigInteger) {
    return new IssuerSerialImpl(paramString, paramBigInteger);
  }

  public SigningCertificateV2 newSigningCertificateV2(List paramList) {
    return new SigningCertificateV2Impl(paramList);
  }

  public CertIDV2 newCertIDV2(String paramString, X509Certificate paramX509Certificate, DigestMethod paramDigestMethod, boolean paramBoolean) {
    return new CertIDV2Impl(paramString, paramX509Certificate, (DigestMethodImpl) paramDigestMethod, paramBoolean);
  }

  public CertIDV2 newCertIDV2(String paramString, DigestMethod paramDigestMethod, InputStream paramInputStream) {
    return new CertIDV2Impl(paramString, (DigestMethodImpl) paramDigestMethod, paramInputStream);
  }

  public CertIDV2 newCertIDV2(String paramString, IssuerSerialV2 paramIssuerSerialV2, DigestMethod paramDigestMethod, InputStream paramInputStream) {
    return new CertIDV2Impl(paramString, (IssuerSerialV2Impl) paramIssuerSerialV2, (DigestMethodImpl) paramDigestMethod, paramInputStream);
  }

  public CertIDV2 newCertIDV2(String paramString, DigestMethod paramDigestMethod, byte[] paramArrayOfByte) {
    return new CertIDV2Impl(paramString, (DigestMethodImpl) paramDigestMethod, paramArrayOfByte);
  }

  public CertIDV2 newCertIDV2(String paramString, DigestMethod paramDigestMethod, byte[] paramArrayOfByte, IssuerSerialV2 paramIssuerSerialV2) {
    return new CertIDV2Impl(paramString, (DigestMethodImpl) paramDigestMethod, paramArrayOfByte, (IssuerSerialV2Impl) paramIssuerSerialV2);
  }

  public IssuerSerialV2 newIssuerSerialV2(String paramString, BigInteger paramBigInteger) {
    return new IssuerSerialV2Impl(paramString, paramBigInteger);
  }

  public IssuerSerialV2 newIssuerSerialV2(X509Certificate paramX509Certificate) {
    return new IssuerSerialV2Impl(paramX509Certificate);
  }

  public ObjectIdentifier newObjectIdentifier(String paramString1, Identifier.Qualifier paramQualifier, String paramString2, List paramList) {
    return new ObjectIdentifierImpl(paramString1, paramQualifier, paramString2, paramList);
  }

  public SPDocSpecification newSPDocSpecification(String paramString1, Identifier.Qualifier paramQualifier, String paramString2, List paramList) {
    return new SPDocSpecificationImpl(paramString1, paramQualifier, paramString2, paramList);
  }

  public SignaturePolicyIdentifier newSignaturePolicyIdentifier() {
    return new SignaturePolicyIdentifierImpl(null);
  }

  public SignaturePolicyIdentifier newSignaturePolicyIdentifier(SignaturePolicyId paramSignaturePolicyId) {
    return new SignaturePolicyIdentifierImpl(paramSignaturePolicyId);
  }

  public SignaturePolicyId newSignaturePolicyId(ObjectIdentifier paramObjectIdentifier, List paramList1, DigestMethod paramDigestMethod, Data paramData, List paramList2) {
    return new SignaturePolicyIdImpl((ObjectIdentifierImpl) paramObjectIdentifier, paramList1, (DigestMethodImpl) paramDigestMethod, paramData, paramList2);
  }

  public SignaturePolicyId newSignaturePolicyId(ObjectIdentifier paramObjectIdentifier, List paramList1, DigestAlgAndValue paramDigestAlgAndValue, List paramList2) {
    SigPolicyHashImpl localSigPolicyHashImpl = new SigPolicyHashImpl((DigestMethodImpl) paramDigestAlgAndValue.getDigestMethod(), paramDigestAlgAndValue.getDigestValue());
    return new SignaturePolicyIdImpl((ObjectIdentifierImpl) paramObjectIdentifier, paramList1, localSigPolicyHashImpl, paramList2);
  }

  public SigPolicyQualifier newSigPolicyQualifier(List paramList) {
    return new SigPolicyQualifierImpl(paramList);
  }

  public SPURI newSPURI(String paramString) {
    return new SPURIImpl(paramString);
  }

  public SPUserNotice newSPUserNotice(String paramString, NoticeRef paramNoticeRef) {
    return new SPUserNoticeImpl(paramString, paramNoticeRef);
  }

  public NoticeRef newNoticeRef(String paramString, List paramList) {
    return new NoticeRefImpl(paramString, paramList);
  }

  public SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification paramSPDocSpecification, String paramString1, String paramString2) {
    return new SignaturePolicyStoreImpl(paramSPDocSpecification, paramString1, paramString2);
  }

  public SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification paramSPDocSpecification, byte[] paramArrayOfByte, String paramString) {
    return new SignaturePolicyStoreImpl(paramSPDocSpecification, paramArrayOfByte, paramString);
  }

  public SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification paramSPDocSpecification, InputStream paramInputStream, String paramString) {
    return new SignaturePolicyStoreImpl(paramSPDocSpecification, paramInputStream, paramString);
  }

  public SignatureProductionPlace newSignatureProductionPlace(String paramString1, String paramString2, String paramString3, String paramString4) {
    return new SignatureProductionPlaceImpl(paramString1, paramString2, paramString3, paramString4);
  }

  public SignatureProductionPlaceV2 newSignatureProductionPlaceV2(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
    return new SignatureProductionPlaceV2Impl(paramString1, paramString2, paramString3, paramString4, paramString5);
  }

  public SignerRole newSignerRole(List paramList1, List paramList2) {
    return new SignerRoleImpl(paramList1, paramList2);
  }

  public ClaimedRole newClaimedRole(List paramList) {
    return new ClaimedRoleImpl(paramList);
  }

  public CertifiedRole newCertifiedRole(byte[] paramArrayOfByte, String paramString1, String paramString2) {
    try {
      return new CertifiedRoleImpl(new AttributeCertificate(paramArrayOfByte), paramString1, paramString2);
    } catch (CertificateException cerException) {
      throw new IllegalArgumentException("Argument 'attributeCertificate' is not a valid DER encoded attribute certificate. " + cerException.getMessage());
    }
  }

  public X509AttributeCertificate newX509AttributeCertificate(byte[] paramArrayOfByte, String paramString1, String paramString2) {
    try {
      return new X509AttributeCertificateImpl(new AttributeCertificate(paramArrayOfByte), paramString1, paramString2);
    } catch (CertificateException cerException) {
      throw new IllegalArgumentException("Argument 'attributeCertificate' is not a valid DER encoded attribute certificate. " + cerException.getMessage());
    }
  }

  public OtherAttributeCertificate newOtherAttributeCertificate(List paramList) {
    return new OtherAttributeCertificateImpl(paramList);
  }

  public CertifiedRoleV2 newCertifiedRoleV2(X509AttributeCertificate paramX509AttributeCertificate) {
    return new CertifiedRoleV2Impl(paramX509AttributeCertificate);
  }

  public CertifiedRoleV2 newCertifiedRoleV2(OtherAttributeCertificate paramOtherAttributeCertificate) {
    return new CertifiedRoleV2Impl(paramOtherAttributeCertificate);
  }

  public SignedAssertion newSignedAssertion(List paramList) {
    return new SignedAssertionImpl(paramList);
  }

  public SignerRoleV2 newSignerRoleV2(List paramList1, List paramList2, List paramList3) {
    return new SignerRoleV2Impl(paramList1, paramList2, paramList3);
  }

  public DataObjectFormat newDataObjectFormat(String paramString1, ObjectIdentifier paramObjectIdentifier, String paramString2, String paramString3, String paramString4) {
    return new DataObjectFormatImpl(paramString1, (ObjectIdentifierImpl) paramObjectIdentifier, paramString2, paramString3, paramString4);
  }

  public CommitmentTypeIndication newCommitmentTypeIndication(ObjectIdentifier paramObjectIdentifier, List paramList1, List paramList2) {
    return new CommitmentTypeIndicationImpl((ObjectIdentifierImpl) paramObjectIdentifier, paramList1, paramList2);
  }

  public CommitmentTypeQualifier newCommitmentTypeQualifer(List paramList) {
    return new CommitmentTypeQualifierImpl(paramList);
  }

  public Include newInclude(String paramString, boolean paramBoolean) {
    return new IncludeImpl(paramString, paramBoolean);
  }

  public Include newInclude(String paramString) {
    return new IncludeImpl(paramString);
  }

  public AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(List paramList, CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new AllDataObjectsTimeStampImpl(paramList, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new AllDataObjectsTimeStampImpl(null, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public IndividualDataObjectsTimeStamp newIndividualDataObjectsTimeStamp(List paramList, CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new IndividualDataObjectsTimeStampImpl(paramList, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public CounterSignature newCounterSignature(XMLSignature paramXMLSignature) {
    return new CounterSignatureImpl((XMLSignatureImpl) paramXMLSignature, (String) null);
  }

  public CounterSignature newCounterSignature(XMLSignature paramXMLSignature, KeySelector paramKeySelector) {
    return new CounterSignatureImpl((XMLSignatureImpl) paramXMLSignature, paramKeySelector, (String) null);
  }

  public CounterSignature newCounterSignature(XMLSignature paramXMLSignature, KeySelector paramKeySelector, String paramString) {
    return new CounterSignatureImpl((XMLSignatureImpl) paramXMLSignature, paramKeySelector, paramString);
  }

  public SignatureTimeStamp newSignatureTimeStamp(List paramList, CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new SignatureTimeStampImpl(paramList, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public SignatureTimeStamp newSignatureTimeStamp(CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new SignatureTimeStampImpl(null, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public CompleteCertificateRefs newCompleteCertificateRefs(List paramList, String paramString) {
    return new CompleteCertificateRefsImpl(paramList, paramString);
  }

  public CompleteCertificateRefsV2 newCompleteCertificateRefsV2(List paramList, String paramString) {
    return new CompleteCertificateRefsV2Impl(paramList, paramString);
  }

  public CompleteRevocationRefs newCompleteRevocationRefs(List paramList1, List paramList2, List paramList3, String paramString) {
    return new CompleteRevocationRefsImpl(paramList1, paramList2, paramList3, paramString);
  }

  public CRLRef newCRLRef(X509CRL paramX509CRL, DigestMethod paramDigestMethod, String paramString) {
    return new CRLRefImpl(paramX509CRL, (DigestMethodImpl) paramDigestMethod, paramString);
  }

  public CRLRef newCRLRef(CRLIdentifier paramCRLIdentifier, DigestAlgAndValue paramDigestAlgAndValue) {
    return new CRLRefImpl((CRLIdentifierImpl) paramCRLIdentifier, (DigestAlgAndValueImpl) paramDigestAlgAndValue);
  }

  public CRLRef newCRLRef(CRLIdentifier paramCRLIdentifier, DigestMethod paramDigestMethod, InputStream paramInputStream) {
    return new CRLRefImpl((CRLIdentifierImpl) paramCRLIdentifier, (DigestMethodImpl) paramDigestMethod, paramInputStream);
  }

  public CRLIdentifier newCRLIdentifier(String paramString1, Date paramDate, BigInteger paramBigInteger, String paramString2) {
    return new CRLIdentifierImpl(paramString1, paramDate, paramBigInteger, paramString2);
  }

  public OCSPRef newOCSPRef(OCSPIdentifier paramOCSPIdentifier, DigestAlgAndValue paramDigestAlgAndValue) {
    return new OCSPRefImpl((OCSPIdentifierImpl) paramOCSPIdentifier, (DigestAlgAndValueImpl) paramDigestAlgAndValue);
  }

  public OCSPRef newOCSPRef(byte[] paramArrayOfByte, DigestMethod paramDigestMethod, String paramString) {
    try {
      return new OCSPRefImpl(new OCSPResponse(paramArrayOfByte), (DigestMethodImpl) paramDigestMethod, paramString);
    } catch (UnknownResponseException unknownresponseexception) {
      throw new IllegalArgumentException("Argument 'ocspResponse' is of an unsupported OCSPResponse type. " + unknownresponseexception.getMessage());
    } catch (CodingException codingexception) {
      throw new IllegalArgumentException("Argument 'ocspResponse' is not a valid DER encoded OCSPResponse. " + codingexception.getMessage());
    }
  }

  public OCSPRef newOCSPRef(OCSPIdentifier paramOCSPIdentifier, DigestMethod paramDigestMethod, InputStream paramInputStream) {
    return new OCSPRefImpl((OCSPIdentifierImpl) paramOCSPIdentifier, (DigestMethodImpl) paramDigestMethod, paramInputStream);
  }

  public OCSPIdentifier newOCSPIdentifier(String paramString1, Date paramDate, String paramString2) {
    return new OCSPIdentifierImpl(paramString1, paramDate, paramString2);
  }

  public OCSPIdentifier newOCSPIdentifier(byte[] paramArrayOfByte, Date paramDate, String paramString) {
    return new OCSPIdentifierImpl(paramArrayOfByte, paramDate, paramString);
  }

  public OtherRef newOtherRef(List paramList) {
    return new OtherRefImpl(paramList);
  }

  public AttributeCertificateRefs newAttributeCertificateRefs(List paramList, String paramString) {
    return new AttributeCertificateRefsImpl(paramList, paramString);
  }

  public AttributeCertificateRefsV2 newAttributeCertificateRefsV2(List paramList, String paramString) {
    return new AttributeCertificateRefsV2Impl(paramList, paramString);
  }

  public AttributeRevocationRefs newAttributeRevocationRefs(List paramList1, List paramList2, List paramList3, String paramString) {
    return new AttributeRevocationRefsImpl(paramList1, paramList2, paramList3, paramString);
  }

  public SigAndRefsTimeStamp newSigAndRefsTimeStamp(List paramList, CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new SigAndRefsTimeStampImpl(paramList, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public SigAndRefsTimeStamp newSigAndRefsTimeStamp(CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new SigAndRefsTimeStampImpl(null, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(List paramList, CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new SigAndRefsTimeStampV2Impl(paramList, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new SigAndRefsTimeStampV2Impl(null, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public RefsOnlyTimeStamp newRefsOnlyTimeStamp(List paramList, CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new RefsOnlyTimeStampImpl(paramList, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public RefsOnlyTimeStamp newRefsOnlyTimeStamp(CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new RefsOnlyTimeStampImpl(null, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(List paramList, CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new RefsOnlyTimeStampV2Impl(paramList, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new RefsOnlyTimeStampV2Impl(null, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public CertificateValues newCertificateValues(List paramList, String paramString) {
    return new CertificateValuesImpl(paramList, paramString);
  }

  public AttrAuthoritiesCertValues newAttrAuthoritiesCertValues(List paramList, String paramString) {
    return new AttrAuthoritiesCertValuesImpl(paramList, paramString);
  }

  public EncapsulatedX509Certificate newEncapsulatedX509Certificate(X509Certificate paramX509Certificate, String paramString1, String paramString2) {
    return new EncapsulatedX509CertificateImpl(paramX509Certificate, paramString1, paramString2);
  }

  public OtherCertificate newOtherCerificate(List paramList) {
    return new OtherCertificateImpl(paramList);
  }

  public RevocationValues newRevocationValues(List paramList1, List paramList2, List paramList3, String paramString) {
    return new RevocationValuesImpl(paramList1, paramList2, paramList3, paramString);
  }

  public AttributeRevocationValues newAttributeRevocationValues(List paramList1, List paramList2, List paramList3, String paramString) {
    return new AttributeRevocationValuesImpl(paramList1, paramList2, paramList3, paramString);
  }

  public EncapsulatedCRLValue newEncapsulatedCRLValue(X509CRL paramX509CRL, String paramString1, String paramString2) {
    return new EncapsulatedCRLValueImpl(paramX509CRL, paramString1, paramString2);
  }

  public EncapsulatedOCSPValue newEncapsulatedOCSPValue(byte[] paramArrayOfByte, String paramString1, String paramString2) {
    try {
      return new EncapsulatedOCSPValueImpl(new OCSPResponse(paramArrayOfByte), paramString1, paramString2);
    } catch (UnknownResponseException unknownresponseexception) {
      throw new IllegalArgumentException("Argument 'ocspResponse' is of an unsupported OCSPResponse type. " + unknownresponseexception.getMessage());
    } catch (CodingException codingexception) {
      throw new IllegalArgumentException("Argument 'ocspResponse' is not a valid DER encoded OCSPResponse. " + codingexception.getMessage());
    }
  }

  public OtherValue newOtherValue(List paramList) {
    return new OtherValueImpl(paramList);
  }

  public ArchiveTimeStamp newArchiveTimeStamp(List paramList, CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new ArchiveTimeStamp141Impl(paramList, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public ArchiveTimeStamp newArchiveTimeStamp(CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new ArchiveTimeStamp141Impl(null, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public ArchiveTimeStamp newArchiveTimeStamp132(List paramList, CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new ArchiveTimeStamp132Impl(paramList, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public ArchiveTimeStamp newArchiveTimeStamp132(CanonicalizationMethod paramCanonicalizationMethod, String paramString1, String paramString2) {
    return new ArchiveTimeStamp132Impl(null, (CanonicalizationMethodImpl) paramCanonicalizationMethod, paramString1, paramString2);
  }

  public DigestAlgAndValue newDigestAlgAndValue(DigestMethod paramDigestMethod, byte[] paramArrayOfByte) {
    return new DigestAlgAndValueImpl((DigestMethodImpl) paramDigestMethod, paramArrayOfByte);
  }

  public RecomputedDigestValue newRecomputedDigestValue(int paramInt, byte[] paramArrayOfByte) {
    if (paramArrayOfByte == null) {
      throw new NullPointerException("Argument \"digestValue\" must not be null.");
    }
    return new RecomputedDigestValueImpl(paramArrayOfByte, paramInt);
  }

  public RenewedDigests newRenewedDigests(DigestMethod paramDigestMethod, String paramString) {
    return new RenewedDigestsImpl((DigestMethodImpl) paramDigestMethod, paramString);
  }

  public RenewedDigests newRenewedDigests(DigestMethod paramDigestMethod, List paramList, String paramString) {
    return new RenewedDigestsImpl((DigestMethodImpl) paramDigestMethod, paramList, paramString);
  }

  public UnsignedDataObjectProperty newUnsignedDataObjectProperty(List paramList) {
    return new UnsignedDataObjectPropertyImpl(paramList);
  }

  public QualifyingProperties newQualifyingProperties(SignedProperties paramSignedProperties, UnsignedProperties paramUnsignedProperties, String paramString1, String paramString2) throws NullPointerException {
    return new QualifyingPropertiesImpl((SignedPropertiesImpl) paramSignedProperties, (UnsignedPropertiesImpl) paramUnsignedProperties, paramString1, paramString2);
  }

  public QualifyingProperties newQualifyingProperties(SignedProperties paramSignedProperties, String paramString1, String paramString2) {
    return new QualifyingPropertiesImpl((SignedPropertiesImpl) paramSignedProperties, (UnsignedPropertiesImpl) null, paramString1, paramString2);
  }

  public SignedProperties newSignedProperties(SignedSignatureProperties paramSignedSignatureProperties, SignedDataObjectProperties paramSignedDataObjectProperties, String paramString) {
    return new SignedPropertiesImpl((SignedSignaturePropertiesImpl) paramSignedSignatureProperties, (SignedDataObjectPropertiesImpl) paramSignedDataObjectProperties, paramString);
  }

  public UnsignedProperties newUnsignedProperties(UnsignedSignatureProperties paramUnsignedSignatureProperties, UnsignedDataObjectProperties paramUnsignedDataObjectProperties, String paramString) {
    return new UnsignedPropertiesImpl((UnsignedSignaturePropertiesImpl) paramUnsignedSignatureProperties, (UnsignedDataObjectPropertiesImpl) paramUnsignedDataObjectProperties, paramString);
  }

  public SignedSignatureProperties newSignedSignatureProperties(SigningTime paramSigningTime, SigningCertificate paramSigningCertificate, SignaturePolicyIdentifier paramSignaturePolicyIdentifier, SignatureProductionPlace paramSignatureProductionPlace, SignerRole paramSignerRole, String paramString) {
    return new SignedSignaturePropertiesImpl((SigningTimeImpl) paramSigningTime, (SigningCertificateImpl) paramSigningCertificate, (SignaturePolicyIdentifierImpl) paramSignaturePolicyIdentifier, (SignatureProductionPlaceImpl) paramSignatureProductionPlace, (SignerRoleImpl) paramSignerRole, paramString);
  }

  public SignedSignatureProperties newSignedSignatureProperties(SigningTime paramSigningTime, SigningCertificateV2 paramSigningCertificateV2, SignaturePolicyIdentifier paramSignaturePolicyIdentifier, SignatureProductionPlaceV2 paramSignatureProductionPlaceV2, SignerRoleV2 paramSignerRoleV2, String paramString) {
    return new SignedSignaturePropertiesImpl((SigningTimeImpl) paramSigningTime, (SigningCertificateV2Impl) paramSigningCertificateV2, (SignaturePolicyIdentifierImpl) paramSignaturePolicyIdentifier, (SignatureProductionPlaceV2Impl) paramSignatureProductionPlaceV2, (SignerRoleV2Impl) paramSignerRoleV2, paramString);
  }

  public SignedDataObjectProperties newSignedDataObjectProperties(List paramList1, List paramList2, List paramList3, List paramList4, String paramString) {
    return new SignedDataObjectPropertiesImpl(paramList1, paramList2, paramList3, paramList4, paramString);
  }

  public UnsignedSignatureProperties newUnsignedSignatureProperties(List paramList1, List paramList2, CompleteCertificateRefs paramCompleteCertificateRefs, CompleteRevocationRefs paramCompleteRevocationRefs,
      AttributeCertificateRefs paramAttributeCertificateRefs, AttributeRevocationRefs paramAttributeRevocationRefs, List paramList3, CertificateValues paramCertificateValues, RevocationValues paramRevocationValues,
      AttrAuthoritiesCertValues paramAttrAuthoritiesCertValues, AttributeRevocationValues paramAttributeRevocationValues, List paramList4, String paramString) {

    return new UnsignedSignaturePropertiesImpl(paramList1, paramList2, (CompleteCertificateRefsImpl) paramCompleteCertificateRefs, (CompleteRevocationRefsImpl) paramCompleteRevocationRefs,
        (AttributeCertificateRefsImpl) paramAttributeCertificateRefs, (AttributeRevocationRefsImpl) paramAttributeRevocationRefs, paramList3, (CertificateValuesImpl) paramCertificateValues,
        (RevocationValuesImpl) paramRevocationValues, (AttrAuthoritiesCertValuesImpl) paramAttrAuthoritiesCertValues, (AttributeRevocationValuesImpl) paramAttributeRevocationValues, paramList4, paramString);
  }

  public UnsignedSignatureProperties newUnsignedSignatureProperties(List paramList1, List paramList2, CompleteCertificateRefsV2 paramCompleteCertificateRefsV2, CompleteRevocationRefs paramCompleteRevocationRefs,
      AttributeCertificateRefsV2 paramAttributeCertificateRefsV2, AttributeRevocationRefs paramAttributeRevocationRefs, List paramList3, CertificateValues paramCertificateValues, RevocationValues paramRevocationValues,
      AttrAuthoritiesCertValues paramAttrAuthoritiesCertValues, AttributeRevocationValues paramAttributeRevocationValues, List paramList4, SignaturePolicyStore paramSignaturePolicyStore, String paramString) {

    return new UnsignedSignaturePropertiesImpl(paramList1, paramList2, (CompleteCertificateRefsV2Impl) paramCompleteCertificateRefsV2, (CompleteRevocationRefsImpl) paramCompleteRevocationRefs,
        (AttributeCertificateRefsV2Impl) paramAttributeCertificateRefsV2, (AttributeRevocationRefsImpl) paramAttributeRevocationRefs, paramList3, (CertificateValuesImpl) paramCertificateValues,
        (RevocationValuesImpl) paramRevocationValues, (AttrAuthoritiesCertValuesImpl) paramAttrAuthoritiesCertValues, (AttributeRevocationValuesImpl) paramAttributeRevocationValues,
        (SignaturePolicyStoreImpl) paramSignaturePolicyStore, paramList4, paramString);
  }

  public UnsignedSignatureProperties newUnsignedSignatureProperties(List paramList, String paramString) {
    return new UnsignedSignaturePropertiesImpl(paramList, null, null, null, null, null, null, null, null, null, null, null, paramString);
  }

  public UnsignedDataObjectProperties newUnsignedDataObjectProperties(List paramList, String paramString) {
    return new UnsignedDataObjectPropertiesImpl(paramList, paramString);
  }

  public QualifyingPropertiesReference newQualifyingPropertiesReference(String paramString1, List paramList, String paramString2) {
    return new QualifyingPropertiesReferenceImpl(paramString1, Utils.copyList(paramList, (transformImplClass != null ? transformImplClass : (transformImplClass = classForName2("iaik.xml.crypto.dsig.TransformImpl")))), paramString2);
  }

  public TimeStampValidationData newTimeStampValidationData(List paramList1, List paramList2, List paramList3, List paramList4, String paramString1, String paramString2) {
    return new TimeStampValidationDataImpl(paramList1, paramList2, paramList3, paramList4, paramString2, paramString1);
  }

  public TimeStampValidationData newTimeStampValidationData(CertificateValues paramCertificateValues, RevocationValues paramRevocationValues, String paramString1, String paramString2) {
    return new TimeStampValidationDataImpl(paramCertificateValues, paramRevocationValues, paramString2, paramString1);
  }

  // Lazily loaded TransformImpl class.
  static Class transformImplClass;

  static Class classForName2(String paramString) {
    try {
      return Class.forName(paramString);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

}
