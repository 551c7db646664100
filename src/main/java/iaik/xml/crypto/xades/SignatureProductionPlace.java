package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Signed signature property xades:SignatureProductionPlace (City, StateOrProvince, PostalCode, CountryName).
 */
public interface SignatureProductionPlace extends XMLStructure {

	/**
	 * Each of the four parts is optional in the XAdES schema.
	 */
	public String getCity();

	public String getStateOrProvince();

	public String getPostalCode();

	public String getCountryName();

}
