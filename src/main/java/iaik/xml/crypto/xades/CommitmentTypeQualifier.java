package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * API of xades:CommitmentTypeQualifier (AnyType content).
 */
public interface CommitmentTypeQualifier extends XMLStructure {

}
