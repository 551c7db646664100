// Stand-in for IAIK-TSP iaik.tsp.TSTInfo: delegates to BouncyCastle's TimeStampTokenInfo.
package iaik.tsp;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import java.math.BigInteger;
import java.util.Date;
import org.bouncycastle.tsp.GenTimeAccuracy;
import org.bouncycastle.tsp.TimeStampTokenInfo;

public class TSTInfo {
    private final TimeStampTokenInfo info_;

    public TSTInfo(TimeStampTokenInfo info) { info_ = info; }

    public GeneralName getTsa() { return info_.getTsa() == null ? null : new GeneralName(info_.getTsa()); }

    public BigInteger getSerialNumber() { return info_.getSerialNumber(); }

    public Date getGenTime() { return info_.getGenTime(); }

    public Accuracy getAccuracy() {
        GenTimeAccuracy a = info_.getGenTimeAccuracy();
        return a == null ? null : new Accuracy(a.getSeconds(), a.getMillis(), a.getMicros());
    }

    public MessageImprint getMessageImprint() {
        return new MessageImprint(new AlgorithmID(new ObjectID(info_.getMessageImprintAlgOID().getId())),
            info_.getMessageImprintDigest());
    }
}
