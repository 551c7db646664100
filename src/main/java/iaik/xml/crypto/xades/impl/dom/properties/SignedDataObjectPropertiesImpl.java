package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A representation of a XAdES <code>SignedDataObjectProperties</code>
 * element.
 */

public class SignedDataObjectPropertiesImpl extends XadesDOMStructure
		implements SignedDataObjectProperties {

	/** A list of XAdES <code>DataObjectFormat</code>s. */
	private List dataObjectFormats = new ArrayList();

	/**
	 * A list of XAdES <code>CommitmentTypeIndication</code>s for the signed data
	 * object.
	 */
	private List commitmentTypeIndications = new ArrayList();

	/** A list of XAdES <code>AllDataObjectsTimeStamp</code>s. */
	private List allDataObjectsTimeStamps = new ArrayList();

	/** A list of XAdES <code>IndividualDataObjectsTimeStamp</code>s. */
	private List individualDataObjectsTimeStamps = new ArrayList();

	/** The Id of the <code>SignedDataObjectProperties</code> element. */
	private String elementId;

	/**
	 * Creates a <code>SignedDataObjectProperties</code> instance from the specified
	 * parameters.
	 * 
	 * @param dataObjectFormats
	 *          a <code>List</code> of XAdES <code>DataObjectFormat</code>s.
	 *          Each entry must be immutable and must be a
	 *          <code>DataObjectFormat</code>.
	 * @param commitmentTypeIndications
	 *          a <code>List</code> of XAdES <code>CommitmentTypeIndication</code>
	 *          for the signed data object. Each entry must be immutable and must
	 *          be a <code>CommitmentTypeIndication</code>.
	 * @param allDataObjectsTimeStamps
	 *          a <code>List</code> of XAdES <code>AllDataObjectsTimeStamp</code>s.
	 *          Each entry must be immutable and must be a
	 *          <code>AllDataObjectsTimeStamp</code>.
	 * @param individualDataObjectsTimeStamps
	 *          a <code>List</code> of XAdES <code>IndividualDataObjectsTimeStamp</code>s.
	 *          Each entry must be immutable and must be a
	 *          <code>IndividualDataObjectsTimeStamp</code>.
	 * @param elementId
	 *          the Id of the <code>SignedDataObjectProperties</code> element
	 */
	public SignedDataObjectPropertiesImpl(List dataObjectFormats,
			List commitmentTypeIndications, List allDataObjectsTimeStamps,
			List individualDataObjectsTimeStamps, String elementId) {
		// A null argument keeps the empty list created at declaration, so the getters and the size
		// sum in marshal never meet null. Non-null lists are kept by reference without a copy. The
		// getters wrap them in unmodifiable views, but changes made by the caller still show
		// through.
		if (dataObjectFormats != null)
			this.dataObjectFormats = dataObjectFormats;
		if (commitmentTypeIndications != null)
			this.commitmentTypeIndications = commitmentTypeIndications;
		if (allDataObjectsTimeStamps != null)
			this.allDataObjectsTimeStamps = allDataObjectsTimeStamps;
		if (individualDataObjectsTimeStamps != null)
			this.individualDataObjectsTimeStamps = individualDataObjectsTimeStamps;
		this.elementId = elementId;
	}

	/**
	 * Creates a <code>SignedDataObjectProperties</code> instance from the specified
	 * element node.
	 * 
	 * @param context
	 *          the <code>DOMCryptoContext</code> that is requesting the parsing
	 *          of a XML <code>SignedDataObjectProperties</code> element. Cannot be
	 *          <code>null</code>.
	 * @param signedDataObjectPropertiesNode
	 *          the <code>SignedDataObjectProperties</code> <code>Node</code>.
	 * @throws MarshalException
	 *           if an error occurs during unmarshalling the
	 *           <code>SignedDataObjectProperties</code> element
	 */

	public SignedDataObjectPropertiesImpl(DOMCryptoContext context,
			Node signedDataObjectPropertiesNode) throws MarshalException {
		// Field initializers run after super(...) returns and before unmarshal, so
		// putChildStructure finds empty lists to fill.
		super(signedDataObjectPropertiesNode);
		if (context == null)
			throw new NullPointerException(
					"Argument 'context' must not be null");

		unmarshal(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return elementId;
	}

	/**
	 * {@inheritDoc}
	 */
	public List getDataObjectFormats() {
		return Collections.unmodifiableList(dataObjectFormats);
	}

	/**
	 * {@inheritDoc}
	 */
	public List getCommitmentTypeIndications() {
		return Collections.unmodifiableList(commitmentTypeIndications);
	}

	/**
	 * {@inheritDoc}
	 */
	public List getAllDataObjectsTimeStamps() {
		return Collections.unmodifiableList(allDataObjectsTimeStamps);
	}

	/**
	 * {@inheritDoc}
	 */
	public List getIndividualDataObjectsTimeStamps() {
		return Collections.unmodifiableList(individualDataObjectsTimeStamps);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLocalName() {
		return "SignedDataObjectProperties";
	}

	/**
	 * An empty element is written unless all three conditions hold: context is non-null, all four
	 * lists are empty, and the context property "iaik.xml.crypto.xades.VERSION" is at least
	 * "1.4.2". With version "1.3.2", or with no version property, an empty element is still
	 * produced.
	 */
	public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
			throws MarshalException {
		// an empty element is refused from XAdES 1.4.2 on
		if ((context != null)
				&& (getDataObjectFormats().size()
						+ getCommitmentTypeIndications().size()
						+ getAllDataObjectsTimeStamps().size() + getIndividualDataObjectsTimeStamps()
							.size() == 0)) {
			Object version = context.getProperty("iaik.xml.crypto.xades.VERSION");
			// The property must be a String; any other type makes the cast throw
			// ClassCastException.
			if ((version != null)
					&& DOMUtils.isAtLeastVersion((String) version,
							"1.4.2"))
				throw new MarshalException(
						"It is strongly recommended not to include empty xades:SignedProperties or empty xades:UnsignedProperties elements within the signature. XAdES 1.4.2 clause 6.2");
		}
		return super.marshal(context, parent, nextSibling);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Attr marshalIDAttribute(DOMCryptoContext context, Element parent) {

		// The superclass result is discarded. The Id attribute is only created and returned here,
		// not attached to parent. A null return means no Id.
		super.marshalIDAttribute(context, parent);
		Attr ret = null;

		// create the Id attribute
		if (elementId != null) {
			Document doc = DOMUtils.getOwnerDocument(parent);
			ret = doc.createAttributeNS("", "Id");
			ret.setValue(elementId);
		}
		return ret;
	}

	protected void unmarshalAttributes(NamedNodeMap attrs,
			DOMCryptoContext context) throws MarshalException {

		// The Id is taken before the superclass handles the remaining attributes.
		elementId = unmarshalIDAttribute(attrs, context, "Id");
		super.unmarshalAttributes(attrs, context);
	}

	/**
	 * {@inheritDoc}
	 */
	protected List getChildStructures() {
		List l = super.getChildStructures();
		// The result lists all DataObjectFormats first, then CommitmentTypeIndications, then
		// AllDataObjectsTimeStamps, then IndividualDataObjectsTimeStamps.
		l.addAll(dataObjectFormats);
		l.addAll(commitmentTypeIndications);
		l.addAll(allDataObjectsTimeStamps);
		l.addAll(individualDataObjectsTimeStamps);
		return l;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void putChildStructure(DOMStructure child) throws MarshalException {
		super.putChildStructure(child);
		// Children are sorted by type. Both kinds of time stamp share one class and are told apart
		// by local name. A XAdESTimeStampImpl with any other local name, and any type not listed,
		// reaches only the superclass.
		if (child instanceof DataObjectFormatImpl)
			dataObjectFormats.add(child);
		else if (child instanceof CommitmentTypeIndicationImpl)
			commitmentTypeIndications.add(child);
		else if (child instanceof XAdESTimeStampImpl) {

			if (child.getLocalName().equals("AllDataObjectsTimeStamp"))
				allDataObjectsTimeStamps.add(child);
			else if (child.getLocalName().equals("IndividualDataObjectsTimeStamp"))
				individualDataObjectsTimeStamps.add(child);
		}
	}
}
