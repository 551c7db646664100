package iaik.xml.crypto.xades;

/**
 * Unsigned signature property xades:RefsOnlyTimeStamp (XAdES-X type 2 time-stamp over the validation refs only).
 */
public interface RefsOnlyTimeStamp extends XAdESTimeStamp {

}
