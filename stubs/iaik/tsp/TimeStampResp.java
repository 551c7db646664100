// Stand-in for IAIK-TSP iaik.tsp.TimeStampResp: delegates to BouncyCastle's TimeStampResponse.
package iaik.tsp;

import iaik.asn1.CodingException;
import org.bouncycastle.tsp.TimeStampResponse;

public class TimeStampResp {
    private final TimeStampResponse resp_;
    private final TimeStampToken token_;

    public TimeStampResp(byte[] encoded) throws CodingException {
        try {
            resp_ = new TimeStampResponse(encoded);
            token_ = resp_.getTimeStampToken() == null ? null : new TimeStampToken(resp_.getTimeStampToken());
        } catch (Exception e) {
            throw new CodingException(e.getMessage());
        }
    }

    /** Returns the token, or null if the request was rejected. */
    public TimeStampToken getTimeStampToken() {
        return token_;
    }

    public PKIStatusInfo getPKIStatusInfo() {
        return new PKIStatusInfo(
            new PKIFailureInfo(resp_.getFailInfo() == null ? 0 : resp_.getFailInfo().intValue()));
    }
}
