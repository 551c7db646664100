// Stand-in for IAIK-TSP iaik.tsp.transport.ssl.TspSSLClientSocket: TSP over TCP inside JSSE TLS over a given socket.
package iaik.tsp.transport.ssl;

import iaik.asn1.CodingException;
import iaik.security.ssl.SSLClientContext;
import iaik.tsp.TimeStampReq;
import iaik.tsp.transport.tcpip.TspTcpIpClient;
import iaik.tsp.transport.tcpip.TspTcpIpFormatException;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;
import java.io.IOException;
import java.net.Socket;
import javax.net.ssl.SSLSocket;

public class TspSSLClientSocket {
    private final Socket socket_;
    private final String host_;
    private final int port_, timeout_;
    private final SSLClientContext context_;

    public TspSSLClientSocket(Socket socket, String host, int port, int timeout, SSLClientContext context) {
        socket_ = socket; host_ = host; port_ = port; timeout_ = timeout; context_ = context;
    }

    /** Opens TLS over the socket, sends the request and reads the response. */
    public TspTcpIpResponse sendRequest(TimeStampReq request) throws IOException, CodingException, TspTcpIpFormatException {
        try (SSLSocket ssl = (SSLSocket) context_.getSSLContext().getSocketFactory().createSocket(socket_, host_, port_, true)) {
            ssl.setSoTimeout(timeout_);
            ssl.startHandshake();
            return TspTcpIpClient.sendRequest(ssl, request);
        }
    }
}
