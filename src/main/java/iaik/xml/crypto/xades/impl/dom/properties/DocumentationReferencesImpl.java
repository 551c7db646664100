package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Represents a <code>DocumentationReferences</code> element.
 * This class captures many details of the <code>DocumentationReferences</code> element and holds them as internal state.
 * 
 */
public class DocumentationReferencesImpl extends XadesDOMStructure {

	/**
	 * List of all contained references.
	 */
	private List references;

	/**
	 * Unmarshals a <CODE>DocumentationReferences</CODE> element.
	 * To parse the contained supporting data all needed information is 
	 * provided by the given document.
	 * @param context the XML signature context to be used.
	 * @param node	the <CODE>DocumentationReferences</CODE> element to unmarshal 
	 * @throws NullPointerException if parameters are NULL.
	 * @throws MarshalException	 if unmarshalling fails for some reasons or if no references are present.
	 */
	public DocumentationReferencesImpl(DOMCryptoContext context, Node node) throws MarshalException {

		super(node);
		if (context == null) {
			throw new NullPointerException("Argument 'context' must not be null");
		}
		
		// The list must exist before unmarshal, because putChildStructure appends each
		// DocumentationReference to it during unmarshalling.
		this.references = new ArrayList<DocumentationReferenceImpl>();
		unmarshal(context);
		// At least one reference is required.
		if (this.references.isEmpty()) {
			throw new MarshalException("The content of element '" + node + "' is not complete.");
		}
	}

	/**
	 * Creates a <CODE>DocumentationReferences</CODE> element with the given URIs.
	 * @param references a non-null, non-empty List of String representing the URIs.
	 *
	 * @throws NullPointerException if <CODE>references</CODE> parameter is <CODE>null</CODE>.
	 * @throws IllegalArgumentException if <CODE>references</CODE> is empty.
	 */
	public DocumentationReferencesImpl(List references) {
		if (references == null) {
			throw new NullPointerException("Argument 'references' must not be null");
		}
		if (references.isEmpty()) {
			throw new IllegalArgumentException("Argument 'references' must not be empty");
		}

		this.references = new ArrayList<DocumentationReferenceImpl>();
		Iterator it = references.iterator();
		while (it.hasNext()) {
			// Each entry must be a String, or a ClassCastException is thrown. A malformed URI
			// throws IllegalArgumentException from DocumentationReferenceImpl.
			this.references.add(new DocumentationReferenceImpl((String) it.next()));
		}
	}

	/**
	 * Returns an unmodifiable list of all documentation references.
	 * @return a list of all references
	 */
	public List getReferences() {
		// Returns URI strings rather than the reference objects. A new copy is built on each call,
		// so later additions are not seen in an earlier result.
		List result = new ArrayList();

		for (Iterator it = this.references.iterator(); it.hasNext();) {
			DocumentationReferenceImpl ref = (DocumentationReferenceImpl) it.next();
			result.add(ref.getURI());
		}
		return Collections.unmodifiableList(result);
	}

	public String getLocalName(){
		return "DocumentationReferences";
	}

	protected List getChildStructures() {
		List result = super.getChildStructures();
		// The references follow the inherited children, in list order.
		result.addAll(this.references);
		return result;
	}

	protected void putChildStructure(DOMStructure structure) throws MarshalException {
		super.putChildStructure(structure);
		if (structure instanceof DocumentationReferenceImpl) {
			// Duplicates are kept: each DocumentationReference child is appended.
			this.references.add(structure);
		}
	}
}
