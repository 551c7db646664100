// Stand-in for IAIK-TSP iaik.tsp.MessageImprint: hash algorithm and hashed message of a request or TSTInfo.
package iaik.tsp;

import iaik.asn1.structures.AlgorithmID;

public class MessageImprint {
    private final AlgorithmID hashAlgorithm_;
    private final byte[] hashedMessage_;

    public MessageImprint(AlgorithmID hashAlgorithm, byte[] hashedMessage) {
        hashAlgorithm_ = hashAlgorithm;
        hashedMessage_ = hashedMessage;
    }

    public AlgorithmID getHashAlgorithm() { return hashAlgorithm_; }

    public byte[] getHashedMessage() { return hashedMessage_; }
}
