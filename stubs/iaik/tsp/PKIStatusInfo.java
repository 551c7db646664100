// Stand-in for IAIK-TSP iaik.tsp.PKIStatusInfo: the failure information of a TimeStampResp.
package iaik.tsp;

public class PKIStatusInfo {
    private final PKIFailureInfo failureInfo_;

    public PKIStatusInfo(PKIFailureInfo failureInfo) { failureInfo_ = failureInfo; }

    public PKIFailureInfo getPKIFailureInfo() { return failureInfo_; }
}
