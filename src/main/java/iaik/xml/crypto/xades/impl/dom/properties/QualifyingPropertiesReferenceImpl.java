package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.TransformsImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.QualifyingPropertiesReference;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * A representation of the XAdES <code>QualifyingPropertiesReference</code> element: the
 * URI (and the <code>ds:Transforms</code>) of <code>QualifyingProperties</code> kept outside
 * the signature.
 */
public class QualifyingPropertiesReferenceImpl extends XadesDOMStructure
  implements QualifyingPropertiesReference {

  /** The URI of the referenced QualifyingProperties. */
  private String uri;

  /** The transforms, or null. */
  private TransformsImpl transforms;

  /** The optional Id attribute. */
  private String id;

  /**
   * Creates a <code>QualifyingPropertiesReference</code>.
   * 
   * @param uri
   *          the URI of the referenced QualifyingProperties
   * @param transforms
   *          the list of transforms, or null
   * @param id
   *          the optional Id attribute
   */
  public QualifyingPropertiesReferenceImpl(String uri, List transforms, String id) {
    if (uri == null) {
      throw new NullPointerException("Argument 'uri' must not be null.");
    }
    this.uri = uri;
    // A null or empty list leaves transforms null, so no ds:Transforms element is written.
    if (transforms != null && !transforms.isEmpty()) {
      this.transforms = new TransformsImpl(transforms);
    }
    this.id = id;
  }

  public String getLocalName() {
    return "QualifyingPropertiesReference";
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    if (transforms != null) {
      result.add(transforms);
    }
    return result;
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.marshalAttributes(context, element);
    // The URI attribute is unqualified (empty namespace). It is always written, since the
    // constructor rejects a null uri.
    Attr uriAttr = DOMUtils.getOwnerDocument(element).createAttributeNS("", "URI");
    uriAttr.setValue(uri);
    element.setAttributeNodeNS(uriAttr);
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    // The superclass result is discarded, so only this instance's id decides the Id attribute.
    // When id is null, null is returned.
    super.marshalIDAttribute(context, element);
    Attr idAttr = null;
    if (id != null) {
      idAttr = DOMUtils.getOwnerDocument(element).createAttributeNS("", "Id");
      idAttr.setValue(id);
    }
    return idAttr;
  }
}
