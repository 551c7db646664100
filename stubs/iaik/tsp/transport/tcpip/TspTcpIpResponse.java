// Stand-in for IAIK-TSP iaik.tsp.transport.tcpip.TspTcpIpResponse: reads an RFC 3161 section 3.3 message (length, flag, value).
package iaik.tsp.transport.tcpip;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampResp;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TspTcpIpResponse {
    private String errorMsg_;
    private TimeStampResp resp_;

    /** Reads a finalMsgRep (flag 5, a TimeStampResp) or an errorMsgRep (flag 6, text). */
    public TspTcpIpResponse(InputStream in) throws IOException, CodingException, TspTcpIpFormatException {
        DataInputStream din = new DataInputStream(in);
        int length = din.readInt();
        int flag = din.readByte();
        if (length < 1) throw new TspTcpIpFormatException("Invalid message length " + length);
        byte[] value = new byte[length - 1];
        din.readFully(value);
        if (flag == 5) {
            resp_ = new TimeStampResp(value);
        } else if (flag == 6) {
            errorMsg_ = new String(value, StandardCharsets.UTF_8);
        } else {
            throw new TspTcpIpFormatException("Unsupported message type " + flag);
        }
    }

    public boolean isErrorResponse() { return errorMsg_ != null; }

    public String getErrorMsg() { return errorMsg_; }

    public TimeStampResp getTimeStampResp() { return resp_; }
}
