package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:QualifyingPropertiesReference (URI + ds:Transforms to QualifyingProperties kept outside the signature).
 */
public interface QualifyingPropertiesReference extends XMLStructure {

}
