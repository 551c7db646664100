package iaik.xml.crypto.xades;

/**
 * Signed data-object property xades:AllDataObjectsTimeStamp (time-stamp over all ds:References).
 */
public interface AllDataObjectsTimeStamp extends XAdESTimeStamp {

}
