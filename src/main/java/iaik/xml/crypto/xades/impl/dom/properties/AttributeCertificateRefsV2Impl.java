package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeCertificateRefsV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element AttributeCertificateRefsV2.
 */
public class AttributeCertificateRefsV2Impl extends CompleteCertificateRefsTypeV2Impl implements
    AttributeCertificateRefsV2 {
  /**
   * Constructor. Unmarshal the XAdES element AttributeCertificateRefsV2 in dom.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param dom The XAdES element AttributeCertificateRefsV2.
   * @throws MarshalException If the unmarshalling fails.
   */
  public AttributeCertificateRefsV2Impl(DOMCryptoContext context, Node dom) throws MarshalException {
    // All parsing is done by the superclass. This class only changes the element's name and
    // namespace.
    super(context, dom);
  }

  /**
   * Constructor. Instantiates the XAdES element AttributeCertificateRefsV2.
   * 
   * @param certRefV2s The certificate references.
   * @param id The Id of this element.
   */
  public AttributeCertificateRefsV2Impl(List certRefV2s, String id) {
    super(certRefV2s, id);
  }

  /**
   * Returns the local name of this XAdES element.
   * 
   * @return The local name of this XAdES element.
   */
  public String getLocalName() {
    return "AttributeCertificateRefsV2";
  }

  /**
   * Returns the URI namespace of this XAdES element.
   * 
   * @return The namespace of this XAdES element.
   */
  public String getNamespace() {
    // This element lives in the v1.4.1 namespace, unlike the v1.3.2 elements elsewhere in this
    // package.
    return "http://uri.etsi.org/01903/v1.4.1#";
  }

}
