package iaik.xml.crypto.xades;

/**
 * Unsigned signature property xades:SignatureTimeStamp (time-stamp over ds:SignatureValue), XAdES-T.
 */
public interface SignatureTimeStamp extends XAdESTimeStamp {

}
