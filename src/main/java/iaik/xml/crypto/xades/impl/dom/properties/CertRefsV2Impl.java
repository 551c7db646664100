/*
 * A concrete cert-ID list written as a CertRefs element in its namespace. All parsing, copying and
 * child handling come from CertIDListV2Impl.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CertRefsV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * XAdES implementation of xades:CertRefsV2 interface.
 */
public class CertRefsV2Impl extends CertIDListV2Impl implements CertRefsV2 {

  public CertRefsV2Impl(Node node) {
    super(node);
  }

  public CertRefsV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
    super(context, node);
  }

  public CertRefsV2Impl(List certIDs) {
    super(certIDs);
  }

  public String getLocalName() {
    return "CertRefs";
  }

  /**
   * Namespace returned together with the local name to qualify the written element.
   */
  public String getNamespace() {
    return "http://uri.etsi.org/01903/v1.4.1#";
  }
}
