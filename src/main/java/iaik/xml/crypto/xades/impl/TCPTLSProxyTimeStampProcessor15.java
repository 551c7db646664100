/*
 * Obtains time-stamp tokens over TLS on a TCP connection, optionally routed through a SOCKS proxy.
 * One constructor opens the proxied socket at once, and the other takes a socket that is already
 * set up. timeStamp builds a request from the data's message imprint, wraps the socket in a
 * TspSSLClientSocket with the shared SSLClientContext, and converts the response into a
 * TSPTimeStampTokenImpl. Client credentials and trusted server certificates added to that context
 * apply to requests made afterwards.
 */
package iaik.xml.crypto.xades.impl;

import iaik.asn1.CodingException;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLClientContext;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.transport.ssl.TspSSLClientSocket;
import iaik.tsp.transport.tcpip.TspTcpIpFormatException;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.PrivateKey;

import javax.xml.crypto.OctetStreamData;

public class TCPTLSProxyTimeStampProcessor15 extends TCPTSPTimeStampProcessor {

    /**
     * The connection used by the next request; timeStamp replaces it when it is closed and a proxy
     * is set.
     */
    Socket socket;
    int timeout;
    /**
     * Stays null with the socket constructor, so a closed socket is then never reopened.
     */
    Proxy proxy;
    /**
     * Read timeout set on each proxied socket, while timeout is passed to TspSSLClientSocket
     * instead.
     */
    int proxySoTimeOut;
    /**
     * Shared by all requests and read each time a TLS client is created in timeStamp.
     */
    SSLClientContext sslContext;
    /**
     * Create a new instance.
     *
     * @param proxyHostname The hostname of the proxy server.
     * @param proxyPort The port of the proxy server.
     * @param proxySoTimeOut The proxy socket timeout.
     * @param hostname The hostname of the remote host.
     * @param port The port of the remote host.
     * @param timeout The socket timeout.
     *
     * @throws TimeStampException Error creating a time-stamp processor.
     */
    public TCPTLSProxyTimeStampProcessor15(final String proxyHostname, int proxyPort, int proxySoTimeOut, final String hostname, int port, int timeout)
        throws TimeStampException {
        super(hostname, port);
        this.timeout = timeout;
        try {
            // The connection to the time-stamp host is made during construction, so network
            // failures surface as a TimeStampException from the constructor.
            InetSocketAddress proxySocketAddress = new InetSocketAddress(proxyHostname, proxyPort);
            proxy = new Proxy(Proxy.Type.SOCKS, proxySocketAddress);
            this.proxySoTimeOut = proxySoTimeOut;
            socket = new  Socket(proxy);
            socket.setSoTimeout(proxySoTimeOut);
            InetSocketAddress endpoint = new InetSocketAddress(hostname, port);
            socket.connect(endpoint);

            sslContext = new SSLClientContext();
        } catch (SocketException e) {
            // SocketException is a subclass of IOException, so it has to be caught first to keep
            // its own message.
            throw new TimeStampException("Error creating proxy socket.", e);
        } catch (IOException e) {
            throw new TimeStampException("Error connecting proxy socket.", e);
        }
    }

    /**
     * Uses the given socket as it is; no proxy is kept, so once this socket is closed, later
     * timeStamp calls cannot reconnect.
     */
    public TCPTLSProxyTimeStampProcessor15(final Socket socket, final String hostname, int port, int timeout) {
        super(hostname, port);
        this.timeout = timeout;
        this.socket = socket;
        sslContext = new SSLClientContext();
    }

    public TimeStampToken timeStamp(OctetStreamData input)
        throws TimeStampException {
        // Null input is rejected before any network work.
        if (input == null) {
            throw new NullPointerException("Argument 'data' must not be null.");
        }

        TimeStampReq timeStampRequest = this.createTimeStampReq(this.calculateMessageImprint(input));

        TspTcpIpResponse response;
        try {
            // each request closes its connection: connect anew through the proxy
            if (proxy != null && socket.isClosed()) {
                socket = new Socket(proxy);
                socket.setSoTimeout(proxySoTimeOut);
                socket.connect(new InetSocketAddress(host_, port_));
            }
            // A new TLS client is created for each request over the current socket, using the
            // shared context.
            TspSSLClientSocket client = new TspSSLClientSocket(socket, host_, port_, timeout, sslContext);

            response = client.sendRequest(timeStampRequest);
        } catch (final UnknownHostException uhe) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    uhe.getMessage());
        } catch (final IOException ioe) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    ioe.getMessage());
        } catch (final CodingException ce) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    ce.getMessage());
        } catch (final TspTcpIpFormatException e) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    e.getMessage());
        }
        // An error reply at the TCP transport level becomes a TimeStampException carrying its
        // message.
        if (response.isErrorResponse()) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    response.getErrorMsg());
        }

        TimeStampResp timeStampResponse = response.getTimeStampResp();
        iaik.tsp.TimeStampToken xTimeStampToken = timeStampResponse.getTimeStampToken();
        // A response without a token is a rejection, and its PKI failure info becomes the
        // exception text.
        if (xTimeStampToken == null) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    timeStampResponse.getPKIStatusInfo().getPKIFailureInfo().getFailureInfo());
        }
        return new TSPTimeStampTokenImpl(xTimeStampToken);
    }

    /**
     * Must be called before timeStamp to take effect, because the context is read when each TLS
     * client is created.
     */
    public void addClientKeyAndCert(X509Certificate[] chain, PrivateKey privateKey) {
        KeyAndCert keyAndCert = new KeyAndCert(chain, privateKey);
        sslContext.addClientCredentials(keyAndCert);
    }

    /**
     * Added to the same shared context, so it affects only requests made after this call.
     */
    public void addTrustedServerCert(X509Certificate cert) {
        sslContext.addTrustedCertificate(cert);
    }
}
