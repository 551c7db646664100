package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLCryptoContext;

/**
 * Context (an XMLCryptoContext) passed to XAdESSignature.append... methods when an existing signature is extended with unsigned properties; carries e.g. the TimeStampProcessor under its class name.
 */
public interface XMLExtendContext extends XMLCryptoContext {

}
