// Stand-in for IAIK-JCE iaik.x509.ocsp.OCSPResponse: delegates to BouncyCastle's OCSPResp.
package iaik.x509.ocsp;

import iaik.asn1.CodingException;
import java.io.IOException;
import java.io.InputStream;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;

public class OCSPResponse {
    private final OCSPResp resp_;

    public OCSPResponse(byte[] encoded) throws UnknownResponseException, CodingException {
        try {
            resp_ = new OCSPResp(encoded);
        } catch (IOException e) {
            throw new CodingException(e.getMessage());
        }
        check();
    }

    public OCSPResponse(InputStream in) throws UnknownResponseException, IOException {
        resp_ = new OCSPResp(in);
        check();
    }

    /**
     * BouncyCastle parses only basic responses and returns responses of any other type unparsed,
     * so this check lets them pass and getResponse then fails its cast; IAIK throws
     * UnknownResponseException for such types.
     */
    private void check() throws UnknownResponseException {
        try {
            resp_.getResponseObject();
        } catch (OCSPException e) {
            throw new UnknownResponseException(e.getMessage());
        }
    }

    public Response getResponse() {
        try {
            return new BasicOCSPResponse((BasicOCSPResp) resp_.getResponseObject());
        } catch (OCSPException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getEncoded() {
        try {
            return resp_.getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
