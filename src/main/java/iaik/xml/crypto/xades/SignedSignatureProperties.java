/*
 * Gives access to signed signature properties, with getters for both the first and V2 forms of
 * signing certificate, production place and signer role, matching the factory's two creators, each
 * of which takes only one form.
 */
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

public interface SignedSignatureProperties extends XMLStructure {

	public String getId();

	public SigningTime getSigningTime();
    
	public SigningCertificate getSigningCertificate();
    
	public SigningCertificateV2 getSigningCertificateV2();
	
	public SignaturePolicyIdentifier getSignaturePolicyIdentifier();
	
	public SignatureProductionPlace getSignatureProductionPlace();
	
	public SignatureProductionPlaceV2 getSignatureProductionPlaceV2();
	
	public SignerRole getSignerRole();
	
	public SignerRoleV2 getSignerRoleV2();

}
