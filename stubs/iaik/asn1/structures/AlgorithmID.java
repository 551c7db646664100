// Stand-in for IAIK-JCE iaik.asn1.structures.AlgorithmID: names the OID with BouncyCastle, digests with the JDK.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class AlgorithmID {
    private final ObjectID algorithm_;

    public AlgorithmID(ObjectID algorithm) { algorithm_ = algorithm; }

    public ObjectID getAlgorithm() { return algorithm_; }

    public String getName() {
        return new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(algorithm_.getID()));
    }

    public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm_.getID());
    }
}
