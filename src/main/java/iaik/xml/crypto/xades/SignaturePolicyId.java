package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * API of xades:SignaturePolicyId (SigPolicyId, ds:Transforms, SigPolicyHash, SigPolicyQualifiers) with validation of the policy hash.
 */
public interface SignaturePolicyId extends XMLStructure {

	public ObjectIdentifier getSigPolicyId();

	public List getTransforms();

	public DigestAlgAndValue getSigPolicyHash();

	public List<SigPolicyQualifier> getSignaturePolicyQualifiers();

	/**
	 * Checks SigPolicyHash against the policy document passed as data, after the Transforms.
	 * Unlike the other lists, the qualifiers above are typed.
	 */
	public boolean validate(XMLCryptoContext context, Data data) throws XMLSignatureException;

}
