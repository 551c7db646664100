/*
 * Gives access to unsigned signature properties, with getters for both first and V2 reference
 * types that the factory's two full creators fill separately; list getters are untyped.
 * getSignaturePolicyStore matches a value only the V2 creator accepts, and no creator takes
 * RenewedDigests. getTimestampValidationData takes the time stamp whose validation data is wanted
 * rather than returning one fixed value.
 */
package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

public interface UnsignedSignatureProperties extends XMLStructure {

	public List getCounterSignatures(); 

	public List getSignatureTimeStamps();

	public CompleteCertificateRefs getCompleteCertificateRefs();

	public CompleteCertificateRefsV2 getCompleteCertificateRefsV2();

	public AttributeCertificateRefs getAttributeCertificateRefs();

	public AttributeCertificateRefsV2 getAttributeCertificateRefsV2();

	public CompleteRevocationRefs getCompleteRevocationRefs();

	public AttributeRevocationRefs getAttributeRevocationRefs();
	
	public List getRefsTimeStamps();

	public List getArchiveTimeStamps();

	public CertificateValues getCertificateValues();

	public AttrAuthoritiesCertValues getAttrAuthoritiesCertValues();

	public RevocationValues getRevocationValues();

	public AttributeRevocationValues getAttributeRevocationValues();
	
	
	public TimeStampValidationData getTimestampValidationData(XAdESTimeStamp timeStamp);
	
	public SignaturePolicyStore getSignaturePolicyStore(); 
	
	public RenewedDigests getRenewedDigests();
	
	 
}
