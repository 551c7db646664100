package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.text.ParseException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements the XAdES SigningTime element. It specifies when the given signature has
 * been performed.
 * 
 */
public class SigningTimeImpl extends XadesDOMStructure implements SigningTime {

  /**
   * The date and time of signing.
   */
  Date date = null;

  /**
   * Constructs a SigningTime from the given element.
   * 
   * @param context
   *          the XML signature context using which to unmarshal the instance.
   * @param element
   *          The DOM element.
   * @throws MarshalException
   *           If the element could not be transformed into a SigningTime data structure.
   */
  public SigningTimeImpl(DOMCryptoContext context, Node element)
      throws MarshalException {
    // The node goes to the superclass first. Unmarshal then sets the date from the element's
    // children.
    super(element);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Constructs a SigningTime object without a date; use {@link #setNow()} to set one.
   */
  public SigningTimeImpl() {
    // nothing to do
  }

  /**
   * Constructs a SigningTime object setting the given date.
   * 
   * @param date
   *          the Date object to be set.
   */
  public SigningTimeImpl(Date date) {
    // A null date is allowed here, and marshalling then fills in the current time.
    this.date = date;
  }

  /**
   * @return the date and time of signing.
   */
  public Date getDate() {
    return date;
  }

  /**
   * Returns the local name of the XML element this object represents.
   * 
   * @return the local name of the XML element this object represents.
   */
  public String getLocalName() {
    return "SigningTime";
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Shows "null" in place of the date while none is set.
    return "SigningTime (" + date + ")";
  }

  /**
   * Marshals this XML Structure to a newly created node. Overriden, to add the date to the created
   * node.
   * 
   * @return An XML node representing this object.
   * 
   */
  protected Element marshalElement(DOMCryptoContext context, Node target,
      Node nextSibling) throws MarshalException {
    Element element = super.marshalElement(context, target, nextSibling);
    // An unset date is replaced by the current time and kept in the field. After that, getDate
    // returns that time and a second marshal writes the same value.
    if (date == null) {
      setNow();
    }
    DOMUtils.addDateTimeToElement(element, date);
    return element;
  }

  /**
   * Unmarshals the data structure from the given element node. Overriden, to retrieve the date from
   * the element.
   * 
   * @throws MarshalException
   *           if the given node cannot be unmarshalled because it does not represent the
   *           corresponding XML Structure.
   */
  protected void unmarshalElement(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.unmarshalElement(context, element);
    try {
      // A ParseException is turned into a MarshalException that carries only its message.
      date = DOMUtils.getDateTimeFromElementChildren(element);
    } catch (ParseException e) {
      throw new MarshalException("Error unmarshalling <" + getLocalName() + ": " +
          e.getMessage());
    }
  }

  /**
   * Set the SigningTime to the current time.
   * 
   */
  public void setNow() {
    date = new Date();
  }

}
