// Stand-in for IAIK-JCE iaik.x509.ocsp.BasicOCSPResponse: responder and production time, read by BouncyCastle.
package iaik.x509.ocsp;

import iaik.asn1.structures.Name;
import java.util.Date;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class BasicOCSPResponse implements Response {
    private final BasicOCSPResp resp_;

    BasicOCSPResponse(BasicOCSPResp resp) { resp_ = resp; }

    public Date getProducedAt() { return resp_.getProducedAt(); }

    public ResponderID getResponderID() {
        org.bouncycastle.asn1.ocsp.ResponderID id = resp_.getResponderId().toASN1Primitive();
        try {
            return id.getName() != null
                ? new ResponderID(new Name(new X500Principal(id.getName().getEncoded())))
                : new ResponderID(id.getKeyHash());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
