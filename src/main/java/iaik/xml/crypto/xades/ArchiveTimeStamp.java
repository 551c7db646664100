package iaik.xml.crypto.xades;

/**
 * Unsigned signature property xades:ArchiveTimeStamp / xades141:ArchiveTimeStamp (XAdES-A archive time-stamp).
 */
public interface ArchiveTimeStamp extends XAdESTimeStamp {

}
