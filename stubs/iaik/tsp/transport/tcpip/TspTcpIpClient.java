// Stand-in for IAIK-TSP iaik.tsp.transport.tcpip.TspTcpIpClient: sends a TimeStampReq as an RFC 3161 section 3.3 message.
package iaik.tsp.transport.tcpip;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampReq;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TspTcpIpClient {
    private final String host_;
    private final int port_;
    private final int timeout_;

    public TspTcpIpClient(String host, int port, int timeout) { host_ = host; port_ = port; timeout_ = timeout; }

    /** Connects to the TSA, sends the request and reads the response. */
    public TspTcpIpResponse sendRequest(TimeStampReq request) throws IOException, CodingException, TspTcpIpFormatException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host_, port_), timeout_);
            socket.setSoTimeout(timeout_);
            return sendRequest(socket, request);
        }
    }

    /** Sends the request as a tsaMsg (flag 0) over the connected socket and reads the response. */
    public static TspTcpIpResponse sendRequest(Socket socket, TimeStampReq request)
            throws IOException, CodingException, TspTcpIpFormatException {
        byte[] der = request.getEncoded();
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(der.length + 1);
        out.writeByte(0);
        out.write(der);
        out.flush();
        return new TspTcpIpResponse(socket.getInputStream());
    }
}
