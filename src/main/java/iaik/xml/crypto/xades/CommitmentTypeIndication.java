package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * Signed data-object property xades:CommitmentTypeIndication (CommitmentTypeId, ObjectReferences or AllSignedDataObjects, qualifiers).
 */
public interface CommitmentTypeIndication extends XMLStructure {

	public ObjectIdentifier getCommitmentTypeId();

	/**
	 * The element carries either ObjectReferences or AllSignedDataObjects, as the next method
	 * tells.
	 */
	public List getObjectReferences();

	public boolean isAllSignedDataObjects();

	public List getCommitmentTypeQualifiers();

}
