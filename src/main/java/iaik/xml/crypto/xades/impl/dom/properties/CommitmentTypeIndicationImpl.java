/*
 * Represents a commitment type indication with one required identifier, either object references
 * or the marker meaning all signed data objects, and optional qualifiers. A null or empty
 * reference list is the only representation of "all signed data objects". The DOM constructor
 * drives unmarshal; unmarshalStructures drops the AllSignedDataObjects marker and routes other
 * XAdES elements through putChildStructure, which files each by type. The element is rejected if
 * no identifier was found. marshal writes children in a fixed order: identifier, then the marker
 * or each reference, then qualifiers.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.CommitmentTypeIndication;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommitmentTypeIndicationImpl extends XadesDOMStructure 
  implements CommitmentTypeIndication {

  private ObjectIdentifierImpl commitmentTypeId; //1
  private List /* ObjectReferenceImpl */ objectReferences; //0..n
  private CommitmentTypeQualifiersImpl commitmentTypeQualifiers; //0..1

  public CommitmentTypeIndicationImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    
    // putChildStructure fills the fields during this call, so the identifier check can only follow
    // it.
    unmarshal(context);
    
    if (this.commitmentTypeId == null) {
      throw new MarshalException("The content of element '" +
        node + "' is not complete.");
    }
  }

  public CommitmentTypeIndicationImpl(ObjectIdentifierImpl commitmentTypeId,
    List objectReferences, List commitmentTypeQualifiers) {
    if (commitmentTypeId == null) {
      throw new NullPointerException("Argument 'commitmentTypeId' must not be null.");
    }
    this.commitmentTypeId = commitmentTypeId;
    // Renames the caller's identifier object in place so that it marshals as a CommitmentTypeId
    // element.
    this.commitmentTypeId.setLocalName("CommitmentTypeId");
    
    // Null and empty both become null, which isAllSignedDataObjects reads as covering every signed
    // data object.
    if (objectReferences == null || objectReferences.isEmpty()) {
      this.objectReferences = null;
      
    } else {
      this.objectReferences = new ArrayList(objectReferences.size());
      Iterator iterator = objectReferences.iterator();
      while (iterator.hasNext()) {
        // Each entry must be a String; any other element type fails here with a
        // ClassCastException.
        String objectReference = (String) iterator.next();
        this.objectReferences.add(new ObjectReferenceImpl(objectReference));
      }
    }
    
    // With a null or empty list the field stays null, so no CommitmentTypeQualifiers element is
    // written.
    if (commitmentTypeQualifiers != null && !commitmentTypeQualifiers.isEmpty()) {
      this.commitmentTypeQualifiers = new CommitmentTypeQualifiersImpl(commitmentTypeQualifiers);
    }
  }
  
  public ObjectIdentifier getCommitmentTypeId() {
    return this.commitmentTypeId;
  }
  
  public List getObjectReferences() {
    // Returns null, not an empty list, when the indication covers all signed data objects, for
    // example after the constructor received an empty reference list.
    return isAllSignedDataObjects() ? null : Collections.unmodifiableList(this.objectReferences);
  }
  
  public boolean isAllSignedDataObjects() {
    return this.objectReferences == null || this.objectReferences.isEmpty();
  }
  
  public List getCommitmentTypeQualifiers() {
    return this.commitmentTypeQualifiers == null ? 
      null : this.commitmentTypeQualifiers.getQualifiers();
  }
  
  public String getLocalName() {
    return "CommitmentTypeIndication";
  }
  
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) 
    throws MarshalException {
    Node node = super.marshal(context, parent, nextSibling);
    
    //CommitmentTypeId
    super.putChildStructure(this.commitmentTypeId);
    // Each child is first registered with the base class and then marshalled into this element's
    // node; the order of these blocks fixes the order of the output child elements.
    this.commitmentTypeId.marshal(context, getNode(), null);
    
    //AllSignedDataObject or ObjectReference
    if (this.isAllSignedDataObjects()) {
      // The marker is created in the owner document of parent, using the prefix the context maps
      // to the v1.3.2 namespace, or the context's default prefix if none is mapped.
      Document document = DOMUtils.getOwnerDocument(parent);
      String namespacePrefix = context.getNamespacePrefix(
        "http://uri.etsi.org/01903/v1.3.2#",
        context.getDefaultNamespacePrefix());
      node.appendChild(document.createElementNS(
        "http://uri.etsi.org/01903/v1.3.2#",
        this.getQualifiedName(namespacePrefix, "AllSignedDataObjects")));
      
    } else {
      Iterator iterator = this.objectReferences.iterator();
      while (iterator.hasNext()) {
        ObjectReferenceImpl objectReference = (ObjectReferenceImpl) iterator.next();
        //append ObjectReferences
        super.putChildStructure(objectReference);
        objectReference.marshal(context, getNode(), null);
      }
    }
    
    //CommitmentTypeQualifiers
    if (this.commitmentTypeQualifiers != null) {
      super.putChildStructure(this.commitmentTypeQualifiers);
      this.commitmentTypeQualifiers.marshal(context, getNode(), null);
    }
    
    return node;
  }
  
  protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context) 
    throws MarshalException {
    if (nodes == null) {
      return;
    }
    
    for (int i=0; i < nodes.getLength(); i++) {
      Node child = nodes.item(i);
      // Only element nodes in the v1.3.2 namespace are handled; text, comments and foreign
      // elements are skipped.
      if (child.getNodeType() == Node.ELEMENT_NODE && 
        "http://uri.etsi.org/01903/v1.3.2#".equals(child.getNamespaceURI())) {
        //AllSignedDataObjects
        if (child.getLocalName().equals("AllSignedDataObjects")) {
          //set objectReferences to null
          this.objectReferences = null;
          
        } else {
          DOMStructure domStructure = getInstance(child, context);
          
          // Elements that getInstance does not map come back as null and are ignored.
          if (domStructure != null) {
            this.putChildStructure(domStructure);
          }
        }
      }
    }
  }
  
  protected void putChildStructure(DOMStructure childStructure) 
    throws MarshalException {
    super.putChildStructure(childStructure);
    
    if (childStructure instanceof ObjectIdentifierImpl) {
      // A second identifier child would replace the first.
      this.commitmentTypeId = (ObjectIdentifierImpl) childStructure;
      
    } else  if (childStructure instanceof ObjectReferenceImpl) {
      // The list is created lazily because null is how the all-objects case is kept.
      if (this.objectReferences == null) {
        this.objectReferences = new ArrayList();
      }
      this.objectReferences.add(childStructure);
      
    } else if (childStructure instanceof CommitmentTypeQualifiersImpl) {
      this.commitmentTypeQualifiers = (CommitmentTypeQualifiersImpl) childStructure;
    }
  }
}
