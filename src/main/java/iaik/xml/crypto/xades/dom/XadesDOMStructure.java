/*
 * Sets up the XAdES layer on top of the generic DOM structure code. A static initializer fills the
 * inherited table that maps a namespace URI plus element local name to an implementation class
 * name, and registers one transform service with the provider. Unmarshalling goes through
 * getInstance, which checks the node, looks up the class by the node's namespace and the caller's
 * local name, and passes both to the inherited factory. Objects built this way can walk up their
 * parent structures with the two ancestor helpers to reach the enclosing qualifying properties or
 * signature. Because the table is filled during class initialization, every static call on this
 * class sees all mappings.
 */
package iaik.xml.crypto.xades.dom;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.xades.impl.alg.transform.XAdESProvider;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesImpl;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * Base for XAdES structures. Subclasses inherit the v1.3.2 default namespace and the ancestor
 * lookups. Initializing any subclass first initializes this class, so the registrations in the
 * static block, including the one that maps the XML-DSig Signature element to a XAdES
 * implementation, run before any subclass code.
 */
public abstract class XadesDOMStructure extends DOMStructure {

    static {
        // map element names to their implementation classes
        putImplClass(XMLSignature.XMLNS, "Signature",
            "iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl");
    
        // QualifyingProperties maps to the same class that getParentQualifyingPropertiesOf tests
        // with instanceof, so objects unmarshalled from this element are the ones that search
        // stops at.
        putImplClass(
                "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties", 
                "iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesImpl");
    
        // Class names are passed as strings, so this file needs no compile-time reference to the
        // property classes. Each string must match a real class name exactly, because that text is
        // all the table holds for the element.
        putImplClass(
                "http://uri.etsi.org/01903/v1.3.2#", "SignedProperties", 
                "iaik.xml.crypto.xades.impl.dom.properties.SignedPropertiesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",
                "UnsignedProperties",
                "iaik.xml.crypto.xades.impl.dom.properties.UnsignedPropertiesImpl");
    
        // The four inner containers below each get their own class, keyed by their own local name.
        // Nesting among them is decided by the classes that parse them, not by the order of these
        // calls.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",
                "SignedSignatureProperties",
                "iaik.xml.crypto.xades.impl.dom.properties.SignedSignaturePropertiesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",
                "SignedDataObjectProperties",
                         "iaik.xml.crypto.xades.impl.dom.properties.SignedDataObjectPropertiesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",
                "UnsignedSignatureProperties",
                         "iaik.xml.crypto.xades.impl.dom.properties.UnsignedSignaturePropertiesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",
                "UnsignedDataObjectProperties", 
                        "iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertiesImpl");
    
        // Leaf properties such as SigningTime are registered with the same namespace string as
        // their containers, so a lookup succeeds only when the element's namespace URI equals this
        // text exactly.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "SigningTime", 
                "iaik.xml.crypto.xades.impl.dom.properties.SigningTimeImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",
                "SigningCertificate", 
                "iaik.xml.crypto.xades.impl.dom.properties.SigningCertificateImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",
                "SignaturePolicyIdentifier", 
                "iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyIdentifierImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",
                "SignatureProductionPlace", 
                "iaik.xml.crypto.xades.impl.dom.properties.SignatureProductionPlaceImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "SignerRole", 
                "iaik.xml.crypto.xades.impl.dom.properties.SignerRoleImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "DataObjectFormat", 
                "iaik.xml.crypto.xades.impl.dom.properties.DataObjectFormatImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "CommitmentTypeIndication", 
                "iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeIndicationImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "AllDataObjectsTimeStamp",
                "iaik.xml.crypto.xades.impl.dom.properties.AllDataObjectsTimeStampImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "IndividualDataObjectsTimeStamp",
                "iaik.xml.crypto.xades.impl.dom.properties.IndividualDataObjectsTimeStampImpl");
    
        // CounterSignature gets its own entry in this table. It is separate from the Signature
        // entry, which is keyed by the XML-DSig namespace rather than the XAdES one.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "CounterSignature",
                "iaik.xml.crypto.xades.impl.dom.properties.CounterSignatureImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SignatureTimeStamp",
                "iaik.xml.crypto.xades.impl.dom.properties.SignatureTimeStampImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "CompleteCertificateRefs",
                "iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsImpl");
    
        putImplClass(
                "http://uri.etsi.org/01903/v1.3.2#", "CompleteRevocationRefs",
                "iaik.xml.crypto.xades.impl.dom.properties.CompleteRevocationRefsImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "AttributeCertificateRefs",
                "iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "AttributeRevocationRefs",
                "iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationRefsImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SigAndRefsTimeStamp",
                "iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "RefsOnlyTimeStamp",
                "iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "CertificateValues",
                "iaik.xml.crypto.xades.impl.dom.properties.CertificateValuesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "RevocationValues",
                "iaik.xml.crypto.xades.impl.dom.properties.RevocationValuesImpl");
    
        // ArchiveTimeStamp is registered twice with different classes: ArchiveTimeStamp132Impl
        // under v1.3.2 here and ArchiveTimeStamp141Impl under v1.4.1 further down. The lookup key
        // includes the namespace, so the element's namespace URI decides which class parses it.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "ArchiveTimeStamp",
                "iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStamp132Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "UnsignedDataObjectProperty",
                "iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertyImpl");
    
        // The local name Cert maps to CertIDImpl, so here the class name does not follow the
        // element name. When tracing which class parses an element, search this table by element
        // name.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "Cert",
                "iaik.xml.crypto.xades.impl.dom.properties.CertIDImpl");
    
        // CertDigest and IssuerSerial are registered as their own elements, so each is
        // unmarshalled by its own class rather than inline by the class for Cert.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CertDigest",
                "iaik.xml.crypto.xades.impl.dom.properties.CertDigestImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "IssuerSerial",
                "iaik.xml.crypto.xades.impl.dom.properties.IssuerSerialImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SignaturePolicyId",
                "iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyIdImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SignaturePolicyImplied",
                "iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyImpliedImpl");
    
        // SigPolicyId, ObjectIdentifier and CommitmentTypeId all resolve to ObjectIdentifierImpl.
        // One class therefore parses three differently named elements, and any change to it
        // affects all three.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyId",
                "iaik.xml.crypto.xades.impl.dom.properties.ObjectIdentifierImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SigPolicyHash",
                "iaik.xml.crypto.xades.impl.dom.properties.SigPolicyHashImpl");
    
        // SigPolicyQualifiers maps to a class with a List suffix, unlike the other plural
        // containers in this table.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",  
                "SigPolicyQualifiers",
                "iaik.xml.crypto.xades.impl.dom.properties.SigPolicyQualifiersListImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "SPURI",
                "iaik.xml.crypto.xades.impl.dom.properties.SPURIImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SPUserNotice",
                "iaik.xml.crypto.xades.impl.dom.properties.SPUserNoticeImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "NoticeRef",
                "iaik.xml.crypto.xades.impl.dom.properties.NoticeRefImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "Identifier",
                "iaik.xml.crypto.xades.impl.dom.properties.IdentifierImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",  
                "DocumentationReferences",
                "iaik.xml.crypto.xades.impl.dom.properties.DocumentationReferencesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "DocumentationReference",
                "iaik.xml.crypto.xades.impl.dom.properties.DocumentationReferenceImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SigPolicyQualifier",
                "iaik.xml.crypto.xades.impl.dom.properties.SigPolicyQualifierImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "ClaimedRoles",
                "iaik.xml.crypto.xades.impl.dom.properties.ClaimedRolesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CertifiedRoles",
                "iaik.xml.crypto.xades.impl.dom.properties.CertifiedRolesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "ClaimedRole",
                "iaik.xml.crypto.xades.impl.dom.properties.ClaimedRoleImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CertifiedRole",
                "iaik.xml.crypto.xades.impl.dom.properties.CertifiedRoleImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "X509AttributeCertificate",
                "iaik.xml.crypto.xades.impl.dom.properties.X509AttributeCertificateImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "OtherAttributeCertificate",
                "iaik.xml.crypto.xades.impl.dom.properties.OtherAttributeCertificateImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "SignedAssertion",
                "iaik.xml.crypto.xades.impl.dom.properties.SignedAssertionImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "SignedAssertions",
                "iaik.xml.crypto.xades.impl.dom.properties.SignedAssertionsImpl");
    
        putImplClass(
                "http://uri.etsi.org/01903/v1.3.2#", "ObjectIdentifier",
                "iaik.xml.crypto.xades.impl.dom.properties.ObjectIdentifierImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "Identifier",
                "iaik.xml.crypto.xades.impl.dom.properties.IdentifierImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",  
                "DocumentationReferences",
                "iaik.xml.crypto.xades.impl.dom.properties.DocumentationReferencesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "DocumentationReference",
                "iaik.xml.crypto.xades.impl.dom.properties.DocumentationReferenceImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeId",
                "iaik.xml.crypto.xades.impl.dom.properties.ObjectIdentifierImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "ObjectReference",
                "iaik.xml.crypto.xades.impl.dom.properties.ObjectReferenceImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",  
                "CommitmentTypeQualifiers",
                "iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeQualifiersImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "CommitmentTypeQualifier",
                "iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeQualifierImpl");
    
        // Include maps to its own class, separate from the time-stamp classes above.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "Include",
                "iaik.xml.crypto.xades.impl.dom.properties.IncludeImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "EncapsulatedTimeStamp",
                "iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedTimeStampImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CertRefs",
                "iaik.xml.crypto.xades.impl.dom.properties.CertRefsImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CRLRefs",
                "iaik.xml.crypto.xades.impl.dom.properties.CRLRefsImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "OCSPRefs",
                "iaik.xml.crypto.xades.impl.dom.properties.OCSPRefsImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "OtherRefs",
                "iaik.xml.crypto.xades.impl.dom.properties.OtherRefsImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CRLRef",
                "iaik.xml.crypto.xades.impl.dom.properties.CRLRefImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CRLIdentifier",
                "iaik.xml.crypto.xades.impl.dom.properties.CRLIdentifierImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "OCSPRef",
                "iaik.xml.crypto.xades.impl.dom.properties.OCSPRefImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "OCSPIdentifier",
                "iaik.xml.crypto.xades.impl.dom.properties.OCSPIdentifierImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "ResponderID",
                "iaik.xml.crypto.xades.impl.dom.properties.ResponderIDImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "OtherRef",
                "iaik.xml.crypto.xades.impl.dom.properties.OtherRefImpl");
    
        // DigestAlgAndValue is registered once and reused by every element that nests it, because
        // the lookup goes by element name only and ignores the parent.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "DigestAlgAndValue",
                "iaik.xml.crypto.xades.impl.dom.properties.DigestAlgAndValueImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#",  
                "EncapsulatedX509Certificate",
                "iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedX509CertificateImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "OtherCertificate",
                "iaik.xml.crypto.xades.impl.dom.properties.OtherCertificateImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CRLValues",
                "iaik.xml.crypto.xades.impl.dom.properties.CRLValuesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "OCSPValues",
                "iaik.xml.crypto.xades.impl.dom.properties.OCSPValuesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "OtherValues",
                "iaik.xml.crypto.xades.impl.dom.properties.OtherValuesImpl");
    
        // The Encapsulated value elements each map to their own class, apart from the Other value
        // elements registered next to them.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "EncapsulatedCRLValue", 
                "iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedCRLValueImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "EncapsulatedOCSPValue", 
                "iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedOCSPValueImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "OtherValue",
                "iaik.xml.crypto.xades.impl.dom.properties.OtherValueImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "AttrAuthoritiesCertValues",
                "iaik.xml.crypto.xades.impl.dom.properties.AttrAuthoritiesCertValuesImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "AttributeRevocationValues",
                "iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationValuesImpl");
    
        // First entry in the v1.4.1 namespace. Elements keyed here resolve only when their
        // namespace URI is exactly this string, including the trailing hash.
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", 
                "TimeStampValidationData",
                "iaik.xml.crypto.xades.impl.dom.properties.TimeStampValidationDataImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", "ArchiveTimeStamp",
                "iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStamp141Impl");
    
        // These V2 entries, up to SignerRoleV2, are keyed under the v1.3.2 namespace, unlike the
        // v1.4.1 entries around them. A SigningCertificateV2 element resolves only if its
        // namespace URI is the v1.3.2 string.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SigningCertificateV2",
                "iaik.xml.crypto.xades.impl.dom.properties.SigningCertificateV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SignatureProductionPlaceV2",
                "iaik.xml.crypto.xades.impl.dom.properties.SignatureProductionPlaceV2Impl");
    
        // CertV2 maps to CertIDV2Impl, matching the Cert to CertIDImpl naming above.
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", "CertV2",
                "iaik.xml.crypto.xades.impl.dom.properties.CertIDV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "IssuerSerialV2",
                "iaik.xml.crypto.xades.impl.dom.properties.IssuerSerialV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "CertifiedRoleV2",
                "iaik.xml.crypto.xades.impl.dom.properties.CertifiedRoleV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "CertifiedRolesV2",
                "iaik.xml.crypto.xades.impl.dom.properties.CertifiedRolesV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.3.2#", 
                "SignerRoleV2",
                "iaik.xml.crypto.xades.impl.dom.properties.SignerRoleV2Impl");
    
        // From here on, the entries return to the v1.4.1 namespace.
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", "SPDocSpecification",
                "iaik.xml.crypto.xades.impl.dom.properties.SPDocSpecificationImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", 
                "SignaturePolicyStore",
                "iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyStoreImpl");
    
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", 
                "CompleteCertificateRefsV2",
                "iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", 
                "AttributeCertificateRefsV2",
                "iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", "CertRefsV2",
                "iaik.xml.crypto.xades.impl.dom.properties.CertRefsV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", 
                "SigAndRefsTimeStampV2",
                "iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", 
                "RefsOnlyTimeStampV2",
                "iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampV2Impl");
    
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", 
                "RecomputedDigestValue",
                "iaik.xml.crypto.xades.impl.dom.properties.RecomputedDigestValueImpl");
    
        // Last mapping. The call after it registers XAdESProvider as the delegation provider for
        // the signature-policy transform service name, so that transform is available once this
        // class is initialized.
        putImplClass("http://uri.etsi.org/01903/v1.4.1#", 
                "RenewedDigests",
                "iaik.xml.crypto.xades.impl.dom.properties.RenewedDigestsImpl");

        // register the XAdES signature policy transform service
        XSecProvider.setDelegationProvider("TransformService."
            + "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification",
            new XAdESProvider(), null);
    }

    /**
     * Creates a structure with no backing node. Being protected, it can only be called from
     * subclasses or from this package.
     */
    protected XadesDOMStructure() {
      // empty
    }

    /**
     * Wraps an existing DOM node by passing it unchanged to the inherited constructor.
     */
    protected XadesDOMStructure(Node node) {
      super(node);
    }

    /**
     * Returns the v1.3.2 namespace as the default. The method is not final, so subclasses that do
     * not override it report v1.3.2, including classes registered under v1.4.1 above.
     */
    public String getNamespace() {

        return "http://uri.etsi.org/01903/v1.3.2#";
    }

    /**
     * Finds and returns the parent 'QualifyingPropertiesImpl' of the given node.
     * 
     * @param object
     *            the object for which the parent is searched.
     * @return the parent 'QualifyingProperties' of the given node
     * @throws XMLSignatureException
     *             if no qualifying properties found.
     */
    protected static QualifyingPropertiesImpl getParentQualifyingPropertiesOf(
            DOMStructure object) throws XMLSignatureException {
        // The starting object is tested before the first step, so a QualifyingPropertiesImpl
        // passed in is returned as is. Each pass replaces object with its parent structure until a
        // match or null. Example: if the parents are A, then B, then a QualifyingPropertiesImpl,
        // the loop runs three times and stops at the third.
        while (object != null
                && !(object instanceof QualifyingPropertiesImpl)) {
            // search for it
            object = getParentStructureOf(object);
        }
        // Null means the walk went past the top, or the argument itself was null. Both cases end
        // in this checked exception rather than a NullPointerException.
        if (object == null) {
          throw new XMLSignatureException("No ancestral QualifyingProperties found");
        }
        // The cast cannot fail, because the loop ends with a non-null object only when the
        // instanceof test holds.
        return (QualifyingPropertiesImpl)object;
    }

    /**
     * Finds and returns the parent 'Signature' of the given node.
     * 
     * @param object the node for which the parent is searched.
     * 
     * @return the parent 'Signature' of the given node
     * 
     * @throws XMLSignatureException if no signature found.
     */
    protected static XMLSignatureImpl getParentSignatureOf(DOMStructure object) 
      throws XMLSignatureException {
        // Same upward walk as above, but it stops at the first XMLSignatureImpl. The nearest match
        // wins, so when signatures are nested the innermost enclosing one is returned, or the
        // argument itself if it is one.
        while (object != null && !(object instanceof XMLSignatureImpl)) {
            // search for it
            object = getParentStructureOf(object);
        }
        // A null argument or a chain with no signature ancestor both land here.
        if (object == null) {
          throw new XMLSignatureException("No ancestral Signature found");
        }
        // Safe cast by the loop condition: a non-null object at this point has passed the
        // instanceof test.
        return (XMLSignatureImpl)object;
    }


    /**
     * Creates a DOMStructure containing the XML data of the 
     * specified node.
     * 
     * @param node the node to be unmarshalled
     * 
     * @param localName the local name of the node to be unmarshalled
     * 
     * @param context the crypto context
     * @return the DOMStructure
     * 
     * @throws MarshalException thrown if problems unmarshalling the object
     * occur
     */
    public static DOMStructure getInstance(Node node, String localName,
            DOMCryptoContext context) throws MarshalException {
        
        // Null is rejected with an explicit message before the node is used any further.
        if (node == null) {
          throw new NullPointerException("Argument 'node' must not be null");
        }
        // Only element nodes are accepted, so text, attribute or document nodes fail here. The
        // message names the Element interface, whose Class is loaded on the first failure and then
        // cached in elementClass.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
          throw new IllegalArgumentException("Given node '" + node
            + "' must be of type '" 
            + (XadesDOMStructure.elementClass == null 
                ? (XadesDOMStructure.elementClass = 
                    classForName("org.w3c.dom.Element")) : XadesDOMStructure.elementClass).getName()
              + "'.");
        }
        // The namespace comes from the node, but the local name comes from the caller. Passing a
        // name other than the node's own selects the class registered for that name. The inherited
        // getInstance then builds the object from the node, context and chosen class. Calling this
        // static method initializes this class, so the table is filled before getImplClass runs.
        return getInstance(node, context, getImplClass(node.getNamespaceURI(),
            localName));
    }

    /**
     * Caches the Element Class used only in the rejection message above. It stays null until the
     * first non-element node is rejected. It is neither volatile nor synchronized, so concurrent
     * first failures may each load it.
     */
    static Class elementClass;

    /**
     * Loads a class by name and turns the checked ClassNotFoundException into an unchecked
     * NoClassDefFoundError. This lets it be used inside an expression, such as the message above,
     * without a throws clause. The exception message is kept, but the original exception is not
     * attached as the cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
