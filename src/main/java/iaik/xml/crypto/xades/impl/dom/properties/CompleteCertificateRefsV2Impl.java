/*
 * Concrete CompleteCertificateRefsV2 element: it fixes the element name and places it in the
 * v1.4.1 namespace, leaving parsing, the Id attribute and the CertRefs child to the superclass. It
 * also declares the AttributeCertificateRefsV2 interface, but getLocalName always answers
 * CompleteCertificateRefsV2.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeCertificateRefsV2;
import iaik.xml.crypto.xades.CompleteCertificateRefsV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CompleteCertificateRefsV2Impl extends CompleteCertificateRefsTypeV2Impl
  implements AttributeCertificateRefsV2, CompleteCertificateRefsV2 {

  public CompleteCertificateRefsV2Impl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(context, node);
  }
  
  public CompleteCertificateRefsV2Impl(List certRefs, String id) {
    super(certRefs, id);
  }
  
  public String getLocalName() {
    return "CompleteCertificateRefsV2";
  }
  
  public String getNamespace() {
    return "http://uri.etsi.org/01903/v1.4.1#";
  }
}
