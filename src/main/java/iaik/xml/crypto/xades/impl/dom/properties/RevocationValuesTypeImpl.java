package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base class of all structures that contain multiple revocation values.
 */
public abstract class RevocationValuesTypeImpl extends XadesDOMStructure {
    /**
     * <code>crlValues</code> holds the sub structure that contains several
     * CRL values.
     */
    private CRLValuesImpl crlValues;
    /**
     * Each of the three sub structures may be null, which means absent.
     */
    private OCSPValuesImpl ocspValues;
    private OtherValuesImpl otherValues;

    /**
     * The optional attribute <code>Id</code>.
     */
    private String valueId;

    /**
     * Constructs an RevocationValuesTypeImpl from the specified DOM element.
     * 
     * @param context The context to unmarshal this RevocationValuesTypeImpl
     *        with.
     * @param dom The DOM-Node to unmarshall.
     * @throws MarshalException Error creating the RevocationValuesTypeImpl.
     */
    public RevocationValuesTypeImpl(final DOMCryptoContext context, final Node dom)
            throws MarshalException {
        super(dom);

        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
    }

    /**
     * Creates a RevocationValuesTypeImpl.
     * 
     * @param crlValues The CRL values of this RevocationValuesTypeImpl.
     * @param ocspValues The OCSP values of this RevocationValuesTypeImpl.
     * @param otherValues Other revocation values.
     * @param id The optional value of the optional attribute <code>Id</code>.
     */
    public RevocationValuesTypeImpl(final CRLValuesImpl crlValues, final OCSPValuesImpl ocspValues,
            final OtherValuesImpl otherValues, final String id) {
        // The structures are stored as given; null leaves that kind of value out.
        this.crlValues = crlValues;
        this.ocspValues = ocspValues;
        this.otherValues = otherValues;
        this.valueId = id;
    }

    /**
     * Creates a RevocationValuesTypeImpl.
     * 
     * @param crlList The list of CRL values of this RevocationValuesTypeImpl.
     * @param ocspList The list of OCSP values of this RevocationValuesTypeImpl.
     * @param otherList Other revocation values.
     * @param id The optional value of the optional attribute <code>Id</code>.
     */
    public RevocationValuesTypeImpl(final List crlList, final List ocspList, final List otherList,
            final String id) {
        // A null or empty list leaves the sub structure null. getChildStructures then skips it,
        // and the getter returns an empty list.
        if ((crlList != null) && !crlList.isEmpty()) {
            this.crlValues = new CRLValuesImpl(crlList);
        }
        if ((ocspList != null) && !ocspList.isEmpty()) {
            this.ocspValues = new OCSPValuesImpl(ocspList);
        }
        if ((otherList != null) && !otherList.isEmpty()) {
            this.otherValues = new OtherValuesImpl(otherList);
        }
        this.valueId = id;
    }

    /**
     * Returns the value of the optional attribute <code>Id</code> of this
     * RevocationValuesTypeImpl.
     * 
     * @return The value of the optional attribute <code>Id</code>.
     */
    public String getId() {
        return this.valueId;
    }

    /**
     * Returns the list of CRLValues of this RevocationValuesTypeImpl.
     * 
     * @return The list of CRLValues of this RevocationValuesTypeImpl.
     */
    public List getCRLValues() {
        if (crlValues != null) {
            return crlValues.getCRLValues();
        }
        // A new list is returned on each call, so adding to it does not change this object.
        return new ArrayList();
    }

    public List getOCSPValues() {
        if (ocspValues != null) {
            return ocspValues.getOCSPValues();
        }
        return new ArrayList();
    }

    public List getOtherValues() {
        if (otherValues != null) {
            return otherValues.getOtherValues();
        }
        return new ArrayList();
    }

    /**
     * Returns the child structures, including the present value structures.
     */
    @Override
    protected List getChildStructures() {
        // The value structures come after the superclass children, always in the order CRL, OCSP,
        // other.
        List result = super.getChildStructures();

        if (crlValues != null) {
            result.add(crlValues);
        }
        if (ocspValues != null) {
            result.add(ocspValues);
        }
        if (otherValues != null) {
            result.add(otherValues);
        }

        return result;
    }

    /**
     * Stores an unmarshalled child structure in the matching field.
     */
    @Override
    protected void putChildStructure(final DOMStructure xmlStructure) throws MarshalException {
        // When the same kind of child appears more than once, the last one replaces the earlier
        // ones.
        super.putChildStructure(xmlStructure);

        if (xmlStructure instanceof CRLValuesImpl) {
            crlValues = (CRLValuesImpl) xmlStructure;
        } else if (xmlStructure instanceof OCSPValuesImpl) {
            ocspValues = (OCSPValuesImpl) xmlStructure;
        } else if (xmlStructure instanceof OtherValuesImpl) {
            otherValues = (OtherValuesImpl) xmlStructure;
        }
    }

    /**
     * Marshals the optional XAdES attribute <code>Id</code> of this
     * RevocationValuesTypeImpl.
     * 
     * @param context The context to marshal this RevocationValuesTypeImpl with.
     * @return The <code>Id</code> attribute or <code>null</code> if no id is
     *         set.
     */
    @Override
    protected Attr marshalIDAttribute(final DOMCryptoContext context, final Element element) {
        // The superclass result is ignored. Only the Id attribute built here, which is in no
        // namespace, is returned.
        super.marshalIDAttribute(context, element);

        if (valueId != null) {
            Attr idAttr = DOMUtils.getOwnerDocument(element).createAttributeNS("", "Id");

            idAttr.setValue(valueId);
            return idAttr;
        }
        return null;
    }

    /**
     * Unmarshals the optional XAdES attribute <code>Id</code> of this
     * RevocationValuesTypeImpl.
     * 
     * @param context The context to marshal this RevocationValuesTypeImpl with.
     * @throws MarshalException Error creating the RevocationValuesTypeImpl.
     */
    @Override
    protected void unmarshalAttributes(final NamedNodeMap attributes, final DOMCryptoContext context)
            throws MarshalException {
        // The Id attribute is read before the superclass handles the remaining attributes.
        this.valueId = unmarshalIDAttribute(attributes, context, "Id");

        super.unmarshalAttributes(attributes, context);
    }
}
