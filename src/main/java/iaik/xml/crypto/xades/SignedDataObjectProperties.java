/*
 * Gives the signed properties about the signed data objects: their formats, commitment
 * indications, and time stamps over all or selected references.
 */
package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

/**
 * API of xades:SignedDataObjectProperties (DataObjectFormat, CommitmentTypeIndication, All/IndividualDataObjectsTimeStamp lists).
 */
public interface SignedDataObjectProperties extends XMLStructure {

	public String getId();

	public List getDataObjectFormats();

	public List getCommitmentTypeIndications();

	/**
	 * The lists are untyped, so elements must be cast to the matching interface.
	 */
	public List getAllDataObjectsTimeStamps();

	public List getIndividualDataObjectsTimeStamps();

}
