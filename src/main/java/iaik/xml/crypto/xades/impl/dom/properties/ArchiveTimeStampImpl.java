package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * Base of the XAdES element ArchiveTimeStamp (XAdES-A). Without Include elements
 * the time-stamp covers the data of all ds:References, the canonicalized
 * ds:SignedInfo, ds:SignatureValue and ds:KeyInfo, the previous unsigned
 * signature properties selected by the subclass and the ds:Object elements other
 * than the one holding the QualifyingProperties.
 */
public abstract class ArchiveTimeStampImpl extends XAdESTimeStampImpl implements ArchiveTimeStamp {

  /**
   * Constructor. Unmarshal the XAdES element ArchiveTimeStamp in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element ArchiveTimeStamp.
   * @throws MarshalException If the unmarshalling fails.
   */
  protected ArchiveTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    // The check follows super(node), because Java requires the super call first. unmarshal needs
    // the context.
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Constructor. Instantiates the XAdES element ArchiveTimeStamp.
   * 
   * @param includes This time-stamp's includes or <code>null</code>.
   * @param canonicalizationMethod This time-stamp's canonicalization method or <code>null</code>.
   * @param id This time-stamp's Id or <code>null</code>.
   * @param tokenId The Id of the time-stamp token or <code>null</code>.
   */
  protected ArchiveTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod,
      String id, String tokenId) {
    super(includes, canonicalizationMethod, id, tokenId);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "ArchiveTimeStamp";
  }

  InputStream buildInputFromPreviousSiblings(DOMCryptoContext dcc) throws XMLSignatureException {
    Vector inputs = new Vector();
    Vector objects = new Vector();
    // The ds:Object holding QualifyingProperties also contains this time stamp. It is skipped
    // below, because the earlier unsigned properties are added separately.
    Node qpObject = getParentQualifyingPropertiesOf(this).getNode().getParentNode();

    // The input order is: reference data, then SignedInfo, SignatureValue and KeyInfo in document
    // order, then earlier unsigned properties, then the other Objects. Any change to this order
    // changes the hash.
    inputs.add(AllDataObjectsTimeStampImpl.buildTimeStampInput(this, false, dcc));
    for (Node n = getTargetSignature(dcc).getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
      // Only ds-namespace elements count; text, comments and elements from other namespaces are
      // skipped.
      if (n.getNodeType() != Node.ELEMENT_NODE || !XMLSignature.XMLNS.equals(n.getNamespaceURI())) {
        continue;
      }
      String name = n.getLocalName();
      if (name.equals("SignedInfo") || name.equals("SignatureValue") || name.equals("KeyInfo")) {
        inputs.add(canonicalize(n, dcc));
      } else if (name.equals("Object") && n != qpObject) {
        // Objects are collected apart so they go after the unsigned properties, even where they
        // come earlier in the document.
        objects.add(canonicalize(n, dcc));
      }
    }
    inputs.add(super.buildInputFromPreviousSiblings(dcc));
    inputs.addAll(objects);

    // Every part is already canonicalized at this point; the sequence only joins the results in
    // order.
    return new SequenceInputStream(inputs.elements());
  }

  private InputStream canonicalize(Node node, DOMCryptoContext dcc) throws XMLSignatureException {
    try {
      // The cast expects the canonicalization method to return octets for a node-set input.
      return ((OctetStreamData) getCanonicalizationMethod().transform(
          new DOMNodeSetData(new Traverser(node, true, true)), dcc)).getOctetStream();
    } catch (TransformException e) {
      throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
    } catch (NoSuchAlgorithmException e) {
      throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
    }
  }

  /**
   * These flags choose which earlier unsigned signature properties the inherited
   * buildInputFromPreviousSiblings adds. All v1.3.2 kinds are on.
   */
  boolean isSignatureTimeStamp() {
    return true;
  }

  boolean isCompleteCertificateRefs() {
    return true;
  }

  boolean isCompleteRevocationRefs() {
    return true;
  }

  boolean isAttributeCertificateRefs() {
    return true;
  }

  boolean isAttributeRevocationRefs() {
    return true;
  }

  boolean isCertificateValues() {
    return true;
  }

  boolean isRevocationValues() {
    return true;
  }

  boolean isAttrAuthoritiesCertValues() {
    return true;
  }

  boolean isAttributeRevocationValues() {
    return true;
  }

  boolean isSigAndRefsTimeStamp() {
    return true;
  }

  boolean isRefsOnlyTimeStamp() {
    return true;
  }

  /**
   * Earlier archive time stamps are included too, so each new one also covers the ones before it.
   */
  boolean isArchiveTimeStamp() {
    return true;
  }
}
