package iaik.xml.crypto.xades;

/**
 * Signed data-object property xades:IndividualDataObjectsTimeStamp (time-stamp over selected ds:References given by Include elements).
 */
public interface IndividualDataObjectsTimeStamp extends XAdESTimeStamp {

}
