package iaik.xml.crypto.xades.dom;

import iaik.xml.crypto.xades.XMLExtendContext;
import iaik.xml.crypto.xades.impl.dom.properties.CounterSignatureImpl;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A DOM-specific {@link XMLExtendContext} used to extend an existing XAdES
 * signature with unsigned properties. Objects needed for the extension (e.g. the
 * <code>TimeStampProcessor</code> under its class name) are put into it.
 */
public class DOMExtensionContext extends DOMCryptoContext implements XMLExtendContext {

  /**
   * Creates an empty <code>DOMExtensionContext</code>.
   */
  public DOMExtensionContext() {
    // empty
  }

  /**
   * Creates the context for signing a counter signature under the given parent node.
   * 
   * @param keySelector
   *          the key selector to select the counter signing key
   * @param parent
   *          the node under which the counter signature is marshalled
   * @return the counter sign context, forwarding to this context
   */
  public CounterSignatureImpl.DOMCounterSignContext createCounterSignContext(
      KeySelector keySelector, Node parent) {
    // The counter-sign context is handed this extension context, so entries put into it, such as
    // the TimeStampProcessor under its class name, stay reachable while the counter signature is
    // signed.
    return new CounterSignatureImpl.DOMCounterSignContext(this, keySelector, parent);
  }
}
