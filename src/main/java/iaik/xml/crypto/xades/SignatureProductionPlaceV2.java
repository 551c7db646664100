/*
 * Exposes city, street address, state or province, postal code and country name as strings, the
 * order newSignatureProductionPlaceV2 takes them in.
 */
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

public interface SignatureProductionPlaceV2  extends XMLStructure {

	public static final String LOCAL_NAME = "SignatureProductionPlaceV2";

    public String getCity();
    
    public String getStreetAddress();

    public String getStateOrProvince(); 
    
    public String getPostalCode();  
 
    public String getCountryName(); 
	
}
