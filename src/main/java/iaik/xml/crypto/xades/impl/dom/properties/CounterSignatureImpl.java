package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An implementation of the {@link CounterSignature} interface.
 * This class captures many details of the <code>CounterSignature</code> element and holds them as internal state.
 * An instance of this class represents an <code>CounterSignature</code> with a marshalled Signature element.
 * To counter sign a signature, a {@link XMLSignature} and a {@link KeySelector} which selects the counter signing key has to be provided.
 */
public class CounterSignatureImpl extends XadesDOMStructure implements CounterSignature {

	/**
	 * ID attribute of the CounterSignature element
	 */
	protected String id_;

	/**
	 * Signature of the CounterSignature
	 */
	private XMLSignatureImpl signature;

	/**
	 * Key selector to select the counter signing key.
	 */
	private KeySelector keySelector;

	/**
	 * Unmarshals a <CODE>CounterSignature</CODE> element.
	 * To parse the contained <CODE>Signature</CODE> element all needed information is
	 * provided by the given document.
	 *
	 * @param context the XML signature context to be used.
	 * @param node	the <CODE>CounterSignature</CODE> element to unmarshal
	 * @throws NullPointerException if parameters are NULL.
	 * @throws MarshalException	 if unmarshalling fails for some reasons.
	 */
	public CounterSignatureImpl(DOMCryptoContext context, Node node) throws MarshalException {

		// The node goes to the superclass before the context is checked. unmarshal below needs the
		// context to parse the contained Signature.
		super(node);
		if (context == null) {
			throw new NullPointerException("Argument 'context' must not be null");
		}

		// Unmarshalling passes each child to putChildStructure, which sets signature only for a
		// Signature child. An element without one is rejected below.
		unmarshal(context);
		if (this.signature == null) {
			throw new MarshalException("The content of element '" + node + "' is not complete.");
		}
	}

	/**
	 * Creates a <CODE>CounterSignature</CODE> element with the given <CODE>Signature</CODE> element and
	 * the given Id attribute.
	 *
	 * @param counterSignature the signature contained in this <CODE>CounterSignature</CODE> element.
	 * @param id		   the optional Id attribute of this <CODE>CounterSignature</CODE> element.
	 * @throws NullPointerException if parameter <CODE>counterSignature</CODE> is null.
	 */
	public CounterSignatureImpl(XMLSignatureImpl counterSignature, String id) {
		if (counterSignature == null) {
			throw new NullPointerException("Argument 'counterSignature' must not be null.");
		}

		this.signature = counterSignature;
		this.id_ = id;
	}

	/**
	 * Creates a <CODE>CounterSignature</CODE> element with the given <CODE>Signature</CODE> element,
	 * the key selector used for counter signing and the given Id attribute.
	 *
	 * @param counterSignature the signature contained in this <CODE>CounterSignature</CODE> element.
	 * @param keySelector the key selector to select the counter signing key.
	 * @param id	  the optional Id attribute of this <CODE>CounterSignature</CODE> element.
	 */
	public CounterSignatureImpl(XMLSignatureImpl counterSignature, KeySelector keySelector, String id) {
		// Chains to the two-argument constructor so the null check on counterSignature applies
		// here too. keySelector may be null and is read only when sign is called.
		this(counterSignature, id);
		this.keySelector = keySelector;
	}

	public XMLSignature getSignature() {
		return this.signature;
	}

	public String getId() {
		return this.id_;
	}

	public String getLocalName() {
		return "CounterSignature";
	}

	protected List getChildStructures() {
		List result = super.getChildStructures();
		// The signature is added to the children the superclass reports, so it is handled as a
		// child of this element.
		result.add(this.signature);
		return result;
	}

	/**
	 * Adds a child structure.
	 * If the parameter <code>structure</code> is a <code>Signature</code>,
	 * it is set as signature of this counter signature object.
	 *
	 * @param structure XMLStructure to be added
	 * @throws MarshalException if structure out of context.
	 */
	protected void putChildStructure(DOMStructure structure) throws MarshalException {
		super.putChildStructure(structure);
		// Every structure is still registered with the superclass. Only a Signature replaces the
		// held signature, so a later Signature child wins over an earlier one.
		if (structure instanceof XMLSignatureImpl) {
			this.signature = (XMLSignatureImpl) structure;
		}
	}


	//--------- XML serialization/deserialization from here on -----------------

	/**
	 * Creates the Id attribute for the given Element.
	 * @param context used to marshal the attribute.
	 * @param element Element to create the Id attribute for
	 *
	 * @return the created Attribute, or null if no Id is set.
	 */
	protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {

		// The superclass still runs on the element, but its returned attribute is ignored. The
		// attribute returned here has an empty namespace and the name Id.
		super.marshalIDAttribute(context, element);

		Attr idAttribute = null;
		if (this.id_ != null) {
			idAttribute = DOMUtils.getOwnerDocument(element).createAttributeNS("", "Id");
			idAttribute.setValue(this.id_);
		}

		return idAttribute;
	}

	/**
	 * Unmarshals the element's attributes.
	 *
	 * @param attributes the attributes to unmarshal
	 * @param context unmarshalling context
	 * @throws MarshalException if unmarshalling fails for some reasons.
	 */
	protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
		this.id_ = unmarshalIDAttribute(attributes, context, "Id");
		super.unmarshalAttributes(attributes, context);
	}


	/**
	 * Signs the CounterSignature with the key selected by the key selector.
	 *
	 * @param context the DOMSignContext or DOMExtensionContext to be used.
	 * @throws javax.xml.crypto.dsig.XMLSignatureException if the signing fails or the context type is not supported
	 * @throws javax.xml.crypto.MarshalException if the parent structure has not been marshalled yet
	 */
	public void sign(DOMCryptoContext context) throws MarshalException, XMLSignatureException {
		// The counter signature is placed under the parent structure's node, so that node must
		// already exist before signing.
		Node sigPropertyNode = null;
		if (getParentStructure().getNode() == null) {
			throw new MarshalException("ParentStructure of CounterSignature has to be marshalled before");
		} else {
			sigPropertyNode = getParentStructure().getNode();
		}
		DOMCounterSignContext signerContext = null;
		// DOMExtensionContext is tested first, so a context that is of both types gets the
		// extension's counter-sign context.
		if (context instanceof DOMExtensionContext) {
			signerContext = ((DOMExtensionContext) context).createCounterSignContext(keySelector, sigPropertyNode);
		} else if (context instanceof DOMSignContext) {
			signerContext = new DOMCounterSignContext((DOMSignContext) context, keySelector, sigPropertyNode);
		} else {
			// The two class names are resolved on first use and kept in the static fields below.
			// They only feed the message of this exception.
			throw new XMLSignatureException("Cannot create countersignature using context of type " + context.getClass().getName() + " valid types are " +
					(domSignContextClass == null ? (domSignContextClass = classForName("javax.xml.crypto.dsig.dom.DOMSignContext")) : domSignContextClass).getName() + " and " +
					(domExtensionContextClass == null ? (domExtensionContextClass = classForName("iaik.xml.crypto.xades.dom.DOMExtensionContext")) : domExtensionContextClass).getName());
		}

		// The wrapping context supplies the parent node and key selector. Every other setting and
		// lookup comes from the caller's context.
		this.getSignature().sign(signerContext);
	}

	// lazily loaded classes, named in the error message of sign
	static Class domSignContextClass, domExtensionContextClass;

	/**
	 * Loads the class with the given name; a missing class is reported
	 * as a NoClassDefFoundError.
	 *
	 * @param name the fully qualified class name
	 * @return the class for the given name
	 */
	static Class classForName(String name) {
		// A ClassNotFoundException becomes an unchecked error, so the message building in sign
		// needs no checked handling.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * A decorator for the {@link javax.xml.crypto.dom.DOMCryptoContext} class.
	 * This class explicitly declares the methods of the
	 * {@link javax.xml.crypto.dom.DOMCryptoContext} class and forwards them to
	 * a contained {@link javax.xml.crypto.dom.DOMCryptoContext}.
	 */
	public static final class DOMCounterSignContext extends DOMSignContext {

		/**
		 * Settings, properties, prefixes and lookups are forwarded to this wrapped context. Key
		 * selector, parent and next sibling stay in the DOMSignContext state set by the
		 * constructor.
		 */
		DOMCryptoContext cryptoContext;

		public DOMCounterSignContext(DOMExtensionContext extensionContext, KeySelector keySelector, Node parent) {
			super(keySelector, parent);
			this.cryptoContext = extensionContext;
		}

		public DOMCounterSignContext(DOMSignContext signContext, KeySelector keySelector, Node parent) {
			super(keySelector, parent);
			this.cryptoContext = signContext;
		}

		public boolean equals(Object obj){
			return cryptoContext.equals(obj);
		}
		public Object get(Object key){
			return cryptoContext.get(key);
		}

		public String getBaseURI(){
			return cryptoContext.getBaseURI();
		}

		public String getDefaultNamespacePrefix(){
			return cryptoContext.getDefaultNamespacePrefix();
		}

		public Element getElementById(String idValue){
			return cryptoContext.getElementById(idValue);
		}

		public String getNamespacePrefix(String namespaceURI, String defaultPrefix){
			return cryptoContext.getNamespacePrefix(namespaceURI, defaultPrefix);
		}

		public Object getProperty(String name){
			return cryptoContext.getProperty(name);
		}

		public URIDereferencer getURIDereferencer(){
			return cryptoContext.getURIDereferencer();
		}

		public int hashCode(){
			return cryptoContext.hashCode();
		}

		public Iterator iterator(){
			return cryptoContext.iterator();
		}


		public Object put(Object key, Object value){
			return cryptoContext.put(key, value);
		}

		public String putNamespacePrefix(String namespaceURI, String prefix){
			return cryptoContext.putNamespacePrefix(namespaceURI, prefix);
		}

		public void setBaseURI(String baseURI){
			cryptoContext.setBaseURI(baseURI);
		}

		public void setDefaultNamespacePrefix(String dnsPrefix){
			cryptoContext.setDefaultNamespacePrefix(dnsPrefix);
		}

		public void setIdAttributeNS(Element element, String namespaceURI, String localName){
			cryptoContext.setIdAttributeNS(element, namespaceURI, localName);
		}

		public Object setProperty(String name, Object value){
			return cryptoContext.setProperty(name, value);
		}


		public void setURIDereferencer(URIDereferencer uriDereferencer){
			cryptoContext.setURIDereferencer(uriDereferencer);
		}

		public String  toString(){
			return cryptoContext.toString();
		}

		/**
		 * These use the DOMSignContext state, so the placement given at construction applies
		 * rather than anything held by the wrapped context.
		 */
		public Node getNextSibling() {
			return super.getNextSibling();
		}

		public Node getParent() {
			return super.getParent();
		}

		public void setParent(Node parent) {
			super.setParent(parent);
		}

	}
}
