package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.SignatureProductionPlaceV2;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.SignerRoleV2;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningCertificateV2;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A representation of a XAdES <code>SignedSignatureProperties</code>
 * element.
 */

public class SignedSignaturePropertiesImpl extends XadesDOMStructure
	implements SignedSignatureProperties {

    /* The <code>SigningTime</code> element. */
    protected SigningTimeImpl signingTime_;

    /** The <code>SigningCertificate</code> element. */
    protected SigningCertificateImpl signingCertificate_;
    
    /** The <code>SigningCertificateV2</code> element. */
    protected SigningCertificateV2Impl signingCertificateV2_;

    /** The <code>SignaturePolicyIdentifier</code> element. */
    protected SignaturePolicyIdentifierImpl signaturePolicyIdentifier_;

    /** The <code>SignatureProductionPlace</code> element. */
    protected SignatureProductionPlaceImpl signatureProductionPlace_;
    
    /** The <code>SignatureProductionPlaceV2</code> element. */
    protected SignatureProductionPlaceV2Impl signatureProductionPlaceV2_;

    /** The <code>SignerRole</code> element. */
    protected SignerRoleImpl signerRole_;
    
    /** The <code>SignerRoleV2</code> element. */
    protected SignerRoleV2Impl signerRoleV2_;

    /** The Id of the <code>SignedSignatureProperties</code> element. */
    protected String id_;

    /**
     * Creates a <code>SignedSignatureProperties</code> instance from the
     * specified parameters.
     * 
     * @param signingTime
     *            The <code>SigningTime</code> element.
     * @param signingCertificate
     *            The <code>SigningCertificate</code> element.
     * @param signaturePolicyIdentifier
     *            The <code>SignaturePolicyIdentifier</code> element.
     * @param signatureProductionPlace
     *            The <code>SignatureProductionPlace</code> element.
     * @param signerRole
     *            The <code>SignerRole</code> element.
     * @param id
     *            the Id of the <code>SignedSignatureProperties</code> element
     */
    public SignedSignaturePropertiesImpl(SigningTimeImpl signingTime,
	    SigningCertificate signingCertificate,
	    SignaturePolicyIdentifierImpl signaturePolicyIdentifier,
	    SignatureProductionPlaceImpl signatureProductionPlace,
	    SignerRoleImpl signerRole, String id) {

	// Only the first-version fields are set; the V2 fields stay null. Because of the cast, a
	// SigningCertificate that is not a SigningCertificateImpl throws ClassCastException, while
	// null passes through.
	signingTime_ = signingTime;
	signingCertificate_ = (SigningCertificateImpl) signingCertificate;
	signaturePolicyIdentifier_ = signaturePolicyIdentifier;
	signatureProductionPlace_ = signatureProductionPlace;
	signerRole_ = signerRole;
	id_ = id;
    }
    
    /**
     * Creates a <code>SignedSignatureProperties</code> instance from the
     * specified parameters.
     * 
     * @param signingTime
     *            The <code>SigningTime</code> element.
     * @param signingCertificateV2
     *            The <code>SigningCertificateV2</code> element.
     * @param signaturePolicyIdentifier
     *            The <code>SignaturePolicyIdentifier</code> element.
     * @param signatureProductionPlaceV2
     *            The <code>SignatureProductionPlaceV2</code> element.
     * @param signerRoleV2
     *            The <code>SignerRoleV2</code> element.
     * @param id
     *            the Id of the <code>SignedSignatureProperties</code> element
     */
    public SignedSignaturePropertiesImpl(SigningTimeImpl signingTime,
	    SigningCertificateV2 signingCertificateV2,
	    SignaturePolicyIdentifierImpl signaturePolicyIdentifier,
	    SignatureProductionPlaceV2Impl signatureProductionPlaceV2,
	    SignerRoleV2Impl signerRoleV2, String id) {

	// This mirrors the first constructor: only the V2 certificate, production place and signer
	// role are set, and the first-version ones stay null. A SigningCertificateV2 that is not a
	// SigningCertificateV2Impl makes the cast throw.
	signingTime_ = signingTime;
	signingCertificateV2_ = (SigningCertificateV2Impl) signingCertificateV2;
	signaturePolicyIdentifier_ = signaturePolicyIdentifier;
	signatureProductionPlaceV2_ = signatureProductionPlaceV2;
	signerRoleV2_ = signerRoleV2;
	id_ = id;
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getId()
     */
    public String getId() {
	return id_;
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getSigningTime()
     */
    public SigningTime getSigningTime() {
	return signingTime_;
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getSigningCertificate()
     */
    public SigningCertificate getSigningCertificate() {
	return signingCertificate_;
    }
    
    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getSigningCertificateV2()
     */
    public SigningCertificateV2 getSigningCertificateV2() {
	return signingCertificateV2_;
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getSignaturePolicyIdentifier()
     */
    public SignaturePolicyIdentifier getSignaturePolicyIdentifier() {
	return signaturePolicyIdentifier_;
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getSignatureProductionPlace()
     */
    public SignatureProductionPlace getSignatureProductionPlace() {
	return signatureProductionPlace_;
    }
    
    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getSignatureProductionPlaceV2()
     */
    public SignatureProductionPlaceV2 getSignatureProductionPlaceV2() {
	return signatureProductionPlaceV2_;
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getSignerRole()
     */
    public SignerRole getSignerRole() {
	return signerRole_;
    }
    
    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getSignerRoleV2()
     */
    public SignerRoleV2 getSignerRoleV2() {
	return signerRoleV2_;
    }

    /**
     * Creates a <code>SignedSignatureProperties</code> instance from the
     * specified element node.
     * 
     * @param context
     *            the <code>DOMCryptoContext</code> that is requesting the
     *            parsing of a XML <code>SignedSignatureProperties</code>
     *            element. Cannot be <code>null</code>.
     * @param signedSignaturePropertiesNode
     *            the <code>SignedSignatureProperties</code> <code>Node</code>.
     * @throws MarshalException
     *             if an error occurs during unmarshalling the
     *             <code>SignedSignatureProperties</code> element
     */

    public SignedSignaturePropertiesImpl(DOMCryptoContext context,
	    Node signedSignaturePropertiesNode) throws MarshalException {
	super(signedSignaturePropertiesNode);
	// Checked after super(...), which Java requires first. An unmarshalled instance may hold both
	// first-version and V2 children, since putChildStructure stores each kind in its own field.
	if (context == null)
	    throw new NullPointerException(
		    "Argument 'context' must not be null");

	unmarshal(context);
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignedSignatureProperties#getLocalName()
     */
    public String getLocalName() {
	return "SignedSignatureProperties";
    }

    /**
     * {@inheritDoc}
     */
    protected Attr marshalIDAttribute(DOMCryptoContext context, Element parent) {

	// The superclass result is discarded. The Id attribute is returned, not attached to parent
	// here; null means no Id.
	super.marshalIDAttribute(context, parent);
	Attr ret = null;

	// create the Id attribute
	if (id_ != null) {
	    Document doc = DOMUtils.getOwnerDocument(parent);

	    ret = doc.createAttributeNS("", "Id");
	    ret.setValue(id_);
	}

	return ret;
    }

    /**
     * {@inheritDoc}
     */
    protected void unmarshalAttributes(NamedNodeMap attrs,
	    DOMCryptoContext context) throws MarshalException {

	// The Id is read before the superclass handles the remaining attributes.
	id_ = unmarshalIDAttribute(attrs, context, "Id");
	super.unmarshalAttributes(attrs, context);
    }

    /**
     * {@inheritDoc}
     */
    protected List getChildStructures() {
	// The order is SigningTime, SigningCertificate, SigningCertificateV2,
	// SignaturePolicyIdentifier, SignatureProductionPlace, SignatureProductionPlaceV2, SignerRole,
	// SignerRoleV2. Each first-version element directly precedes its V2 counterpart, and null
	// fields are skipped.
	List l = super.getChildStructures();
	if (signingTime_ != null)
	    l.add(signingTime_);
	if (signingCertificate_ != null)
	    l.add(signingCertificate_);
	if (signingCertificateV2_ != null)
	    l.add(signingCertificateV2_);
	if (signaturePolicyIdentifier_ != null)
	    l.add(signaturePolicyIdentifier_);
	if (signatureProductionPlace_ != null)
	    l.add(signatureProductionPlace_);
	if (signatureProductionPlaceV2_ != null)
	    l.add(signatureProductionPlaceV2_);
	if (signerRole_ != null)
	    l.add(signerRole_);
	if (signerRoleV2_ != null)
	    l.add(signerRoleV2_);
	return l;
    }

    /**
     * {@inheritDoc}
     */
    protected void putChildStructure(DOMStructure child)
	    throws MarshalException {
	// Each branch returns at once, so a child lands in at most one field and the first matching
	// test decides. A type that matches none of the tests is kept only by the superclass.
	super.putChildStructure(child);
	if (child instanceof SigningTimeImpl) {
	    // A second SigningTime is refused. The same duplicate check guards
	    // SignaturePolicyIdentifier, SignatureProductionPlace and SignerRole.
	    if (signingTime_ != null)
		throw new MarshalException("XAdES 1.4.2 clause 7.2.1: There SHALL be at most one SigningTime element in the signature.");

	    signingTime_ = (SigningTimeImpl) child;
	    return;
	}

	if (child instanceof SigningCertificateImpl) {
	    // There is no duplicate check here, so a second SigningCertificate replaces the first and
	    // the last one read wins. The same holds for SigningCertificateV2,
	    // SignatureProductionPlaceV2 and SignerRoleV2.
	    signingCertificate_ = (SigningCertificateImpl) child;
	    return;
	}
	
	if (child instanceof SigningCertificateV2Impl) {
	    signingCertificateV2_ = (SigningCertificateV2Impl) child;
	    return;
	}

	if (child instanceof SignaturePolicyIdentifierImpl) {
	    if (signaturePolicyIdentifier_ != null)
		throw new MarshalException("XAdES 1.4.2 clause 7.2.3: At most one SignaturePolicyIdentifier element MAY be present in the signature.");

	    signaturePolicyIdentifier_ = (SignaturePolicyIdentifierImpl) child;
	    return;
	}

	if (child instanceof SignatureProductionPlaceImpl) {
	    if (signatureProductionPlace_ != null)
		throw new MarshalException("XAdES 1.4.2 clause 7.2.7: There SHALL be at most one SignatureProductionPlace in the signature.");

	    signatureProductionPlace_ = (SignatureProductionPlaceImpl) child;
	    return;
	}
	
	if (child instanceof SignatureProductionPlaceV2Impl) {
	    // A first-version SignatureProductionPlace present alongside this one is stored in its own
	    // field and is not refused.
	    signatureProductionPlaceV2_ = (SignatureProductionPlaceV2Impl) child;
	    return;
	}

	if (child instanceof SignerRoleImpl) {
	    if (signerRole_ != null)
		throw new MarshalException("XAdES 1.4.2 clause 7.2.8: There SHALL be at most one SignerRol in the signature.");

	    signerRole_ = (SignerRoleImpl) child;
	    return;
	}
	
	if (child instanceof SignerRoleV2Impl) {
	    // A first-version SignerRole present alongside this one is stored in its own field and is
	    // not refused.
	    signerRoleV2_ = (SignerRoleV2Impl) child;
	    return;
	}
    }

}
