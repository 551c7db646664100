package iaik.xml.crypto.xades;

/**
 * Unsigned signature property xades:SigAndRefsTimeStamp (XAdES-X type 1 time-stamp over signature value, signature time-stamps and validation refs).
 */
public interface SigAndRefsTimeStamp extends XAdESTimeStamp {

}
