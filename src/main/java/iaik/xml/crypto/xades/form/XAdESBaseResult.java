package iaik.xml.crypto.xades.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract container for validation results of different XAdES-Forms
 */
public abstract class XAdESBaseResult {
  
  /**
   * name of Result
   */
  protected String name_;
  
  /**
   * Status of positive validation
   */
  public static final String VALID="VALID";
  
  /**
   * Status of Information
   */
  public static final String INFO="INFO";
  
  /**
   * Status of invalid validation
   */
  public static final String INVALID="INVALID";

  /**
   * Status of incomplete validation
   */
  public static final String INCOMPLETE="INCOMPLETE";
  
  /**
   * XAdES-BES Form
   */
  public static final String FORM_BES="BES";
  
  /**
   * XAdES-EPES Form
   */
  public static final String FORM_EPES="EPES";
  
  /**
   * XAdES-T Form
   */
  public static final String FORM_T="T";
  
  /**
   * XAdES-X Form
   */
  public static final String FORM_X="X";
  
  /**
   * XAdES-C Form
   */
  public static final String FORM_C="C";
  
  /**
   * XAdES-XL Form
   */
  public static final String FORM_XL="XL";
  
  /**
   * XAdES-A Form
   */
  public static final String FORM_A="A";
  
  /**
   * XAdES baseline B Profile
   */
  public static final String PROFILE_B="B";
  
  /**
   * XAdES baseline T Profile
   */
  public static final String PROFILE_T="T";
  
  /**
   * XAdES baseline LT Profile
   */
  public static final String PROFILE_LT="LT";
  
  /**
   * XAdES baseline LTA Profile
   */
  public static final String PROFILE_LTA="LTA";

  /**
   * List of forms
   */
  protected static final String[] XAdES_FORMS
    = {FORM_BES, FORM_EPES, FORM_T, FORM_X, FORM_C, FORM_XL, FORM_A};
  
  /**
   * List of Profile Levels
   */
  protected static final String[] BASELINE_PROFILE_LEVELS
    = {PROFILE_B, PROFILE_T, PROFILE_LT, PROFILE_LTA};
  
  /**
   * List of forms and profile levels
   */
  protected static final List FORMS = new ArrayList();
  static {
    // FORMS is filled once, here, and is only ever used for membership checks. The block must stay
    // below the two arrays because static initialisers run in textual order. Every entry must be
    // upper case, since XAdESFormValidationResult upper-cases a name before looking it up.
    FORMS.addAll(Arrays.asList(XAdES_FORMS));
    // "T" is both a form and a baseline profile level, so it appears twice in FORMS. A duplicate
    // does not change the result of contains(), but a name of "T" cannot tell the form apart from
    // the profile. PROPERTIES below also lists TimeStampValidationData three times, which likewise
    // has no effect on its contains() checks.
    FORMS.addAll(Arrays.asList(BASELINE_PROFILE_LEVELS));
  }
  
  
  /**
   * Name of signingTime property
   */
  public static final String PROPERTY_SIGNING_TIME="SigningTime";

  /**
   * Name of signingCertificate property
   */
  public static final String PROPERTY_SIGNING_CERTIFICATE="SigningCertificate";
  
  /**
   * Name of signaturePolicyIdentifier property
   */
  public static final String PROPERTY_SIGNATURE_POLICY_IDENTIFIER
    ="SignaturePolicyIdentifier";
  
  /**
   * Name of signatureProductionPlace property
   */
  public static final String PROPERTY_SIGNATURE_PRODUCTION_PLACE
    ="SignatureProductionPlace";
  
  /**
   * Name of signerRole property
   */
  public static final String PROPERTY_SIGNER_ROLE
    ="SignerRole";
  
  /**
   * Name of dataObjectFormat property
   * (part of XAdES)
   */
  public static final String PROPERTY_DATA_OBJECT_FORMAT
    ="DataObjectFormat";
  
  /**
   * Name of CommitmentTypeIndication property
   * (part of XAdES)
   */
  public static final String PROPERTY_COMMITMENT_TYPE_INDICATION
    ="CommitmentTypeIndication";
  
  /**
   * Name of AllDataObjectsTimestamp property
   * (part of XAdES)
   */
  public static final String PROPERTY_ALL_DATA_OBJECTS_TIMESTAMP
    ="AllDataObjectsTimeStamp";
  
  /**
   * Name of IndividualDataObjectsTimestamp property
   * (part of XAdES)
   */
  public static final String PROPERTY_INDIVIDUAL_DATA_OBJECTS_TIMESTAMP
    ="IndividualDataObjectsTimeStamp";
  
  /**
   * Name of TimeStampValidationData
   */
  public static final String PROPERTY_TIMESTAMP_VALIDATIONDATA
    ="TimeStampValidationData";
  
  /**
   * Name of CounterSignature property
   * (part of XAdES)
   */
  public static final String PROPERTY_COUNTER_SIGNATURE
    ="CounterSignature";
  
  
  /**
   * Name of SignatureTimeStamp property
   */
  public static final String PROPERTY_SIGNATURE_TIMESTAMP
    ="SignatureTimeStamp";
  
  
  /**
   * Name of CompleteCertificateRefs property
   */
  public static final String PROPERTY_COMPLETE_CERTIFICATE_REFS
    ="CompleteCertificateRefs";
  
  /**
   * Name of CompleteRevocationRefs property
   */
  public static final String PROPERTY_COMPLETE_REVOCATION_REFS
    ="CompleteRevocationRefs";
  
  /**
   * Name of AttributeCertificateRefs property
   */
  public static final String PROPERTY_ATTRIBUTE_CERTIFICATE_REFS
    ="AttributeCertificateRefs";
  
 
  
  /**
   * Name of AttributeRevocationRefs property
   */
  public static final String PROPERTY_ATTRIBUTE_REVOCATION_REFS
    ="AttributeRevocationRefs";
  
  /**
   * Name of SigAndRefsTimeStamp property
   * (part of XAdES)
   */
  public static final String PROPERTY_SIG_AND_REFS_TIMESTAMP
    ="SigAndRefsTimeStamp";
  
  /**
   * Name of RefsOnlyTimeStamp property
   * (part of XAdES)
   */
  public static final String PROPERTY_REFS_ONLY_TIMESTAMP
    ="RefsOnlyTimeStamp";
  
  /**
   * Name of CertificatesValues property
   */
  public static final String PROPERTY_CERTIFICATES_VALUES
    ="CertificatesValues";
  
  /**
   * Name of RevocationValues property
   */
  public static final String PROPERTY_REVOCATION_VALUES
    ="RevocationValues";
  
  /**
   * Name of AttrauthoritiesCertValues property
   */
  public static final String PROPERTY_ATTR_AUTHORITIES_CERTVALUES
    ="AttrauthoritiesCertValues";
  
  /**
   * Name of AttributeRevocationValues property
   */
  public static final String PROPERTY_ATTRIBUTE_REVOCATION_VALUES
    ="AttributeRevocationValues";
  
  /**
   * Name of ArchiveTimeStamp property
   * (part of XAdES)
   */
  public static final String PROPERTY_ARCHIVE_TIMESTAMP
    ="ArchiveTimeStamp";
  
  /**
   * Name of CoreValidation
   * (quasi XMLDsig Core Validation)
   */
  public static final String PROPERTY_CORE_VALIDATION
    ="CoreValidation";
  
  /**
   * Name of QualifyingProperties
   * (quasi Element Representation of the XAdES Element)
   */
  public static final String PROPERTY_QUALIFYING_PROPERTIES
    ="QualifyingProperties";
  
  /**
   * Name of SignedProperties
   * (quasi Element Representation of the SignedProperties Element)
   */
  public static final String PROPERTY_SIGNED_PROPERTIES
    ="SignedProperties";
  
  /**
   * List of all Properties
   */
  protected static final List PROPERTIES
    =Arrays.asList(new Object[] {PROPERTY_SIGNING_TIME
              , PROPERTY_SIGNING_CERTIFICATE
              , PROPERTY_SIGNATURE_POLICY_IDENTIFIER
              , PROPERTY_SIGNATURE_PRODUCTION_PLACE
              , PROPERTY_SIGNER_ROLE
              , PROPERTY_DATA_OBJECT_FORMAT
              , PROPERTY_COMMITMENT_TYPE_INDICATION
              , PROPERTY_ALL_DATA_OBJECTS_TIMESTAMP
              , PROPERTY_INDIVIDUAL_DATA_OBJECTS_TIMESTAMP
              , PROPERTY_TIMESTAMP_VALIDATIONDATA
              , PROPERTY_COUNTER_SIGNATURE
              , PROPERTY_SIGNATURE_TIMESTAMP
              , PROPERTY_COMPLETE_CERTIFICATE_REFS
              , PROPERTY_COMPLETE_REVOCATION_REFS
              , PROPERTY_ATTRIBUTE_CERTIFICATE_REFS
              , PROPERTY_ATTRIBUTE_REVOCATION_REFS
              , PROPERTY_SIG_AND_REFS_TIMESTAMP
              , PROPERTY_REFS_ONLY_TIMESTAMP
              , PROPERTY_TIMESTAMP_VALIDATIONDATA
              , PROPERTY_CERTIFICATES_VALUES
              , PROPERTY_REVOCATION_VALUES
              , PROPERTY_ATTR_AUTHORITIES_CERTVALUES
              , PROPERTY_ATTRIBUTE_REVOCATION_VALUES
              , PROPERTY_ARCHIVE_TIMESTAMP
              , PROPERTY_TIMESTAMP_VALIDATIONDATA
              , PROPERTY_CORE_VALIDATION
              , PROPERTY_QUALIFYING_PROPERTIES
              , PROPERTY_SIGNED_PROPERTIES});
  
  
  /**
   * Gets name of result (property or form)
   */
  public String getResultName() {
    // In a form result this name is stored upper-cased and is always one of FORMS. In a property
    // result it is stored exactly as passed in and is always one of PROPERTIES, matched
    // case-sensitively.
    return name_;
  }
}
