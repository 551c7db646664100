// Stand-in for IAIK-TSP iaik.tsp.TimeStampReq: encoded by BouncyCastle's TimeStampRequestGenerator.
package iaik.tsp;

import java.io.IOException;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TimeStampRequestGenerator;

public class TimeStampReq {
    private final MessageImprint messageImprint_;
    private boolean certReq_;

    public TimeStampReq(MessageImprint messageImprint) { messageImprint_ = messageImprint; }

    /** Asks the TSA to put its certificate into the token. */
    public void setCertReq(boolean certReq) { certReq_ = certReq; }

    public byte[] getEncoded() throws IOException {
        TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
        gen.setCertReq(certReq_);
        return gen.generate(new ASN1ObjectIdentifier(messageImprint_.getHashAlgorithm().getAlgorithm().getID()),
            messageImprint_.getHashedMessage()).getEncoded();
    }
}
