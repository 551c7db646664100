package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A <code>SigAndRefsTimeStamp</code> whose time-stamp token covers the
 * signature value, the signature time-stamps and the certificate and
 * revocation references, including the attribute ones.
 * 
 * @see XAdESTimeStampImpl
 */
public class SigAndRefsTimeStampImpl extends XAdESTimeStampImpl implements SigAndRefsTimeStamp {
    /**
     * Creates a SigAndRefsTimeStampImpl from the specified DOM element.
     * 
     * @param context The context to unmarshal this SigAndRefsTimeStampImpl
     *        with.
     * @param dom The DOM-Node to unmarshall.
     * @throws MarshalException Error creating the SigAndRefsTimeStampImpl.
     */
    public SigAndRefsTimeStampImpl(final DOMCryptoContext context, final Node dom)
            throws MarshalException {
        // The element is bound first, then the context is checked, then the content is
        // unmarshalled. A null context therefore fails before any parsing starts.
        super(dom);

        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
    }

    /**
     * Creates a SigAndRefsTimeStampImpl.
     * 
     * @param includes The includes for this
     *        SigAndRefsTimeStampImpl.
     * @param canonicalizationMethod The canonicalization method for this
     *        SigAndRefsTimeStampImpl. May be <code>null</code>, indicating that
     *        it is not present.
     * @param id The Id for this
     *        SigAndRefsTimeStampImpl.
     * @param tokenId The Id of the time-stamp token for this SigAndRefsTimeStampImpl.
     */
    public SigAndRefsTimeStampImpl(final List includes,
            final CanonicalizationMethodImpl canonicalizationMethod, final String id,
            final String tokenId) {
        // All content is handled by XAdESTimeStampImpl. This class only fixes the element name and
        // the coverage flags below.
        super(includes, canonicalizationMethod, id, tokenId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.crypto.XMLStructure#getLocalName()
     */
    @Override
    public String getLocalName() {
        return "SigAndRefsTimeStamp";
    }

    /**
     * Indicates whether the time-stamp token covers the signature value.
     * 
     * @return Whether the time-stamp token covers the signature value.
     */
    @Override
    boolean isSignatureValueIncluded() {
        // The six coverage flags are all true. The token covers the signature value, the signature
        // time-stamps and both version-1 reference properties together with their attribute
        // counterparts.
        return true;
    }

    /**
     * Indicates whether the time-stamp token covers the signature time-stamp.
     * 
     * @return Whether the time-stamp token covers the signature time-stamp.
     */
    @Override
    boolean isSignatureTimeStamp() {
        return true;
    }

    /**
     * Indicates whether the time-stamp token covers the CompleteCertificateRefs
     * property.
     * 
     * @return Whether the time-stamp token covers the CompleteCertificateRefs
     *         property.
     */
    @Override
    boolean isCompleteCertificateRefs() {
        // This flag concerns the version-1 CompleteCertificateRefs. SigAndRefsTimeStampV2Impl
        // covers the V2 form instead.
        return true;
    }

    /**
     * Indicates whether the time-stamp token covers the CompleteRevocationRefs
     * property.
     * 
     * @return Whether the time-stamp token covers the CompleteRevocationRefs
     *         property.
     */
    @Override
    boolean isCompleteRevocationRefs() {
        return true;
    }

    /**
     * Indicates whether the time-stamp token covers the AttributeCertificateRefs
     * property.
     * 
     * @return Whether the time-stamp token covers the AttributeCertificateRefs
     *         property.
     */
    @Override
    boolean isAttributeCertificateRefs() {
        return true;
    }

    /**
     * Indicates whether the time-stamp token covers the AttributeRevocationRefs
     * property.
     * 
     * @return Whether the time-stamp token covers the AttributeRevocationRefs
     *         property.
     */
    @Override
    boolean isAttributeRevocationRefs() {
        return true;
    }
}
