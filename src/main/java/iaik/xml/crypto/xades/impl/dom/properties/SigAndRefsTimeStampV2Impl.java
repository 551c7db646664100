package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A SigAndRefsTimeStamp in the XAdES 1.4.1 namespace. Its token covers the V2 certificate
 * reference properties in place of the version-1 ones.
 */
public class SigAndRefsTimeStampV2Impl extends XAdESTimeStampImpl implements SigAndRefsTimeStampV2 {
    /**
     * Creates a SigAndRefsTimeStampV2Impl from the specified DOM element.
     * 
     * @param context The context to unmarshal this SigAndRefsTimeStampV2Impl
     *        with.
     * @param dom The DOM-Node to unmarshall.
     * @throws MarshalException Error creating the SigAndRefsTimeStampV2Impl.
     */
    public SigAndRefsTimeStampV2Impl(final DOMCryptoContext context, final Node dom)
            throws MarshalException {
        super(dom);

        // The context is checked before unmarshal, so a null context fails before any child is
        // parsed.
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
    }

    /**
     * Creates a SigAndRefsTimeStampV2Impl.
     * 
     * @param includes The includes for this
     *        SigAndRefsTimeStampV2Impl.
     * @param canonicalizationMethod The canonicalization method for this
     *        SigAndRefsTimeStampV2Impl. May be <code>null</code>, indicating
     *        that it is not present.
     * @param id The Id for this
     *        SigAndRefsTimeStampV2Impl.
     * @param tokenId The Id of the time-stamp token for this SigAndRefsTimeStampV2Impl.
     */
    public SigAndRefsTimeStampV2Impl(final List includes,
            final CanonicalizationMethodImpl canonicalizationMethod, final String id,
            final String tokenId) {
        super(includes, canonicalizationMethod, id, tokenId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.crypto.XMLStructure#getLocalName()
     */
    @Override
    public String getLocalName() {
        return "SigAndRefsTimeStampV2";
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.crypto.XMLStructure#getNamespace()
     */
    @Override
    public String getNamespace() {
        return "http://uri.etsi.org/01903/v1.4.1#";
    }

    /**
     * The signature value and the signature time-stamps are covered, just as in
     * SigAndRefsTimeStampImpl.
     */
    @Override
    boolean isSignatureValueIncluded() {
        return true;
    }

    @Override
    boolean isSignatureTimeStamp() {
        return true;
    }

    @Override
    boolean isCompleteCertificateRefs() {
        // Of each V1/V2 pair of certificate reference flags, only the V2 flag is true here.
        return false;
    }

    @Override
    boolean isCompleteCertificateRefsV2() {
        return true;
    }

    @Override
    boolean isCompleteRevocationRefs() {
        // The revocation reference flags have no V2 variant here, so they stay true as in the
        // version-1 time-stamp.
        return true;
    }

    @Override
    boolean isAttributeCertificateRefs() {
        return false;
    }

    @Override
    boolean isAttributeCertificateRefsV2() {
        return true;
    }

    @Override
    boolean isAttributeRevocationRefs() {
        return true;
    }
}
