package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * The XAdESSignature is the main interface class of the XAdES library.
 * It corresponds to the <code>&lt;xmldsig#Signature&gt;</code> element
 * and encapsulates the Signature.
 * <p>XAdESSignature is used to create a signature
 * ({@link #sign(XMLSignContext)} call) and to validate it
 * ({@link #validate(XMLValidateContext)} call). It also gives access to the
 * qualifying properties of the signature ({@link #getQualifyingProperties()}).
 * </p>
 * <p>Unsigned properties can be added to an existing signature by the
 * <code>append...</code> methods, each taking an {@link XMLExtendContext}.</p>
 * @see iaik.xml.crypto.xades.QualifyingProperties
 */

public interface XAdESSignature extends XMLSignature {

  /**
   * XAdES namespace URI without version.
   */
  public final static String XMLNS_no_version = "http://uri.etsi.org/01903#";

  /**
   * XAdES 1.2.2 namespace URI.
   */
  public final static String XMLNS_1_2_2 = "http://uri.etsi.org/01903/v1.2.2#";

  /**
   * XAdES 1.3.2 namespace URI.
   */
  public final static String XMLNS_1_3_2 = "http://uri.etsi.org/01903/v1.3.2#";

  /**
   * XAdES 1.4.1 namespace URI.
   */
  public final static String XMLNS_1_4_1 = "http://uri.etsi.org/01903/v1.4.1#";

  /**
   * Append a new CounterSignature property to the already appended.
   * @param counterSignature - the new CounterSignature property to append
   * @param context - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendCounterSignature(CounterSignature counterSignature, XMLExtendContext context)
      throws MarshalException, XMLSignatureException;

  /**
   * Append a new SignatureTimeStamp to the already appended.
   * @param signatureTimeStamp - the new SignatureTimeStamp to append
   * @param context - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendSignatureTimeStamp(SignatureTimeStamp signatureTimeStamp, XMLExtendContext context)
      throws MarshalException, XMLSignatureException;

  /**
   * Append a new union of CompleteCertificateRefs, CompleteRevocationRefs,
   * AttributeCertificateRefs and AttributeRevocationRefs to the already appended.
   * @param completeCertificateRefs - the new CompleteCertificateRefs property to append
   * @param completeRevocationRefs - the new CompleteRevocationRefs property to append
   * @param attributeCertificateRefs - the new AttributeCertificateRefs property to append
   * @param attributeRevocationRefs - the new AttributeRevocationRefs property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendValidationRefs(CompleteCertificateRefs completeCertificateRefs,
    CompleteRevocationRefs completeRevocationRefs,
    AttributeCertificateRefs attributeCertificateRefs,
    AttributeRevocationRefs attributeRevocationRefs,
    XMLExtendContext xmlExtendContext) throws MarshalException, XMLSignatureException;

  /**
   * Append a new union of CompleteCertificateRefsV2, CompleteRevocationRefs,
   * AttributeCertificateRefsV2 and AttributeRevocationRefs to the already appended.
   * @param completeCertificateRefsV2 - the new CompleteCertificateRefsV2 property to append
   * @param completeRevocationRefs - the new CompleteRevocationRefs property to append
   * @param attributeCertificateRefsV2 - the new AttributeCertificateRefsV2 property to append
   * @param attributeRevocationRefs - the new AttributeRevocationRefs property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendValidationRefsV2 (CompleteCertificateRefsV2 completeCertificateRefsV2,
    CompleteRevocationRefs completeRevocationRefs,
    AttributeCertificateRefsV2 attributeCertificateRefsV2,
    AttributeRevocationRefs attributeRevocationRefs,
    XMLExtendContext xmlExtendContext) throws MarshalException, XMLSignatureException;

  /**
   * Append a new SigAndRefsTimeStamp property to the already appended.
   * @param sigAndRefsTimeStamp - the new SigAndRefsTimeStamp property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendValidationRefsTimeStamp (SigAndRefsTimeStamp sigAndRefsTimeStamp,
    XMLExtendContext xmlExtendContext) throws MarshalException, XMLSignatureException;

  /**
   * Append a new SigAndRefsTimeStampV2 property to the already appended.
   * @param sigAndRefsTimeStamp - the new SigAndRefsTimeStampV2 property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendValidationRefsTimeStampV2 (SigAndRefsTimeStampV2 sigAndRefsTimeStamp,
                                      XMLExtendContext xmlExtendContext) throws MarshalException, XMLSignatureException;

  /**
   * Append a new RefsOnlyTimeStamp property to the already appended.
   * @param refsOnlyTimeStamp - the new RefsOnlyTimeStamp property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendValidationRefsTimeStamp (RefsOnlyTimeStamp refsOnlyTimeStamp,
    XMLExtendContext xmlExtendContext) throws MarshalException, XMLSignatureException;

  /**
   * Append a new RefsOnlyTimeStampV2 property to the already appended.
   * @param refsOnlyTimeStamp - the new RefsOnlyTimeStampV2 property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendValidationRefsTimeStampV2 (RefsOnlyTimeStampV2 refsOnlyTimeStamp,
                                      XMLExtendContext xmlExtendContext) throws MarshalException, XMLSignatureException;

  /**
   * Append a new union of CertificateValues, RevocationValues,
   * AttrAuthoritiesCertValues and AttributeRevocationValues to the already appended.
   * @param certificateValues - the new CertificateValues property to append
   * @param revocationValues - the new RevocationValues property to append
   * @param attrAuthoritiesCertValues - the new AttrAuthoritiesCertValues property to append
   * @param attributeRevocationValues - the new AttributeRevocationValues property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendValidationValues (CertificateValues certificateValues,
                                 RevocationValues revocationValues,
                                 AttrAuthoritiesCertValues attrAuthoritiesCertValues,
                                 AttributeRevocationValues attributeRevocationValues,
                                 XMLExtendContext xmlExtendContext) throws MarshalException, XMLSignatureException;

  /**
   * Append a new ArchiveTimeStamp property to the already appended.
   * @param archiveTimeStamp - the new ArchiveTimeStamp to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendArchiveTimeStamp(ArchiveTimeStamp archiveTimeStamp, XMLExtendContext xmlExtendContext)
    throws MarshalException, XMLSignatureException;

  /**
   * Append a new TimeStampValidationData property to the already appended.
   * @param timeStampValidationData - the new TimeStampValidationData property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendTimeStampValidationData (TimeStampValidationData timeStampValidationData,
    XMLExtendContext xmlExtendContext) throws MarshalException, XMLSignatureException;

  /**
   * Append a new SignaturePolicyStore property to the already appended.
   * @param signaturePolicyStore - the new SignaturePolicyStore property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendSignaturePolicyStore(SignaturePolicyStore signaturePolicyStore, XMLExtendContext xmlExtendContext)
    throws MarshalException, XMLSignatureException;

  /**
   * Append a new RenewedDigests property to the already appended.
   * @param renewedDigests - the new RenewedDigests property to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendRenewedDigests(RenewedDigests renewedDigests, XMLExtendContext xmlExtendContext)
    throws MarshalException, XMLSignatureException;

  /**
   * Append a new UnsignedDataObjectProperty property to the already appended.
   * @param unsignedDataObjectProperty - the new UnsignedDataObjectProperty to append
   * @param xmlExtendContext - the context used
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if appending fails
   */
  void appendUnsignedDataObjectProperty(UnsignedDataObjectProperty unsignedDataObjectProperty,
    XMLExtendContext xmlExtendContext) throws MarshalException, XMLSignatureException;

  /**
   * Return the QualifyingProperties property of this signature.
   * @return QualifyingProperties instance of this signature
   * @see iaik.xml.crypto.xades.QualifyingProperties
   * @see iaik.xml.crypto.xades.XAdESSignature#getQualifyingPropertiesReferences()
   */
  QualifyingProperties getQualifyingProperties();

  /**
   * Returns the references to the qualifying properties of this signature.
   *
   * @return the qualifying properties references
   * @see iaik.xml.crypto.xades.XAdESSignature#getQualifyingProperties()
   */
  List getQualifyingPropertiesReferences();

  /**
   * Sign this signature.
   * @param signContext - the context used for signing
   * @throws MarshalException if marshaling fails
   * @throws XMLSignatureException if signing fails
   * @see iaik.xml.crypto.xades.XAdESSignature#getQualifyingProperties()
   * @see iaik.xml.crypto.xades.XAdESSignature#validate(XMLValidateContext)
   */
  void sign(XMLSignContext signContext) throws MarshalException, XMLSignatureException;

  /**
   * Validate the signature.
   * @param validateContext - the XMLValidateContext, containing the context data for validation
   * @return true if the signature is valid, false otherwise
   * @throws XMLSignatureException if an error occurs during validation
   * @see iaik.xml.crypto.xades.XAdESSignature#sign(XMLSignContext)
   * @see iaik.xml.crypto.xades.XAdESSignature#getQualifyingProperties()
   */
  boolean validate(XMLValidateContext validateContext) throws XMLSignatureException;
}
