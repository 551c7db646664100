package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * API of xades:ObjectIdentifierType (Identifier, Description, DocumentationReferences); used for SigPolicyId, CommitmentTypeId, DataObjectFormat/ObjectIdentifier.
 */
public interface ObjectIdentifier extends XMLStructure {

	/**
	 * Both getIdentifier and getIdentifer belong to this interface, so implementations must
	 * provide both.
	 */
	public Identifier getIdentifier();

	public Identifier getIdentifer();

	public Identifier.Qualifier getQualifier();

	public String getDescription();

	public List getDocumentationReferences();

}
