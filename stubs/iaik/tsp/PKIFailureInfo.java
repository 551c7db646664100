// Stand-in for IAIK-TSP iaik.tsp.PKIFailureInfo: the failure bits of a rejected request (BouncyCastle's int value).
package iaik.tsp;

public class PKIFailureInfo {
    private final int failureInfo_;

    public PKIFailureInfo(int failureInfo) { failureInfo_ = failureInfo; }

    public int getFailureInfo() { return failureInfo_; }
}
