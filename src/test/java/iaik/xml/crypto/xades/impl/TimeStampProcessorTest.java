/*
 * Gets time-stamp tokens from a local server in three ways: plain TCP, TLS over a socket the test
 * opens, and TLS through a SOCKS proxy, plus a connection to a port with no listener. check
 * requests a token over fixed bytes, then verifies its hash against the same and other data, its
 * signature with the server's signing certificate, and the TSA certificate the token reports.
 */
package iaik.xml.crypto.xades.impl;

import static org.junit.jupiter.api.Assertions.*;

import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import javax.xml.crypto.OctetStreamData;
import org.junit.jupiter.api.Test;
import tsa.TimeStampServer;

class TimeStampProcessorTest {

    private static OctetStreamData data(String s) {
        return new OctetStreamData(new ByteArrayInputStream(s.getBytes()));
    }

    private static void check(TimeStampProcessor p, TimeStampServer tsa) throws Exception {
        TimeStampToken token = p.timeStamp(data("to be stamped"));
        assertTrue(token.validateHashValue(data("to be stamped")));
        // The negative case shows the token is bound to the stamped content, not just well formed.
        assertFalse(token.validateHashValue(data("other data")));
        assertTrue(token.validateSignature(tsa.getCertificate()));
        assertEquals(tsa.getCertificate(), token.getTSACertificate());
    }

    private static int freePort() throws Exception {
        // The socket closes at the end of the try, so the port it was given is released for the
        // caller.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static TCPTLSProxyTimeStampProcessor15 trusting(TCPTLSProxyTimeStampProcessor15 p, TimeStampServer tsa)
            throws Exception {
        // The server's TLS certificate, not its time-stamp signing certificate, is trusted for the
        // handshake, re-encoded into the iaik certificate type the processor accepts.
        p.addTrustedServerCert(new X509Certificate(tsa.getTlsCertificate().getEncoded()));
        return p;
    }

    @Test
    void overTcp() throws Exception {
        try (TimeStampServer tsa = new TimeStampServer("127.0.0.1", 0, false)) {
            check(new TCPTSPTimeStampProcessor("127.0.0.1", tsa.getPort()), tsa);
        }
    }

    @Test
    void overTlsOnGivenSocket() throws Exception {
        try (TimeStampServer tsa = new TimeStampServer("127.0.0.1", 0, true)) {
            // The test opens the TCP connection itself and passes it in with the server's host,
            // port and timeout; the processor runs TLS over it.
            Socket socket = new Socket("127.0.0.1", tsa.getPort());
            check(trusting(new TCPTLSProxyTimeStampProcessor15(socket, "127.0.0.1", tsa.getPort(), 10000), tsa), tsa);
        }
    }

    @Test
    void overTlsThroughSocksProxy() throws Exception {
        int proxyPort = freePort();
        // An external SOCKS proxy process listens on loopback at the chosen port; the test needs
        // it installed.
        Process socks = new ProcessBuilder("microsocks", "-i", "127.0.0.1", "-p", "" + proxyPort).start();
        try (TimeStampServer tsa = new TimeStampServer("127.0.0.1", 0, true)) {
            // Retries a connection up to 51 times, 100 ms apart, until the proxy accepts one; the
            // 51st failure is rethrown.
            for (int i = 0; ; i++) {
                try (Socket s = new Socket("127.0.0.1", proxyPort)) {
                    break;
                } catch (java.io.IOException e) {
                    if (i == 50) throw e;
                    Thread.sleep(100);
                }
            }
            // Proxy host, port and timeout first, then the server's host, port and timeout; trust
            // is the server's TLS certificate.
            TCPTLSProxyTimeStampProcessor15 p = trusting(new TCPTLSProxyTimeStampProcessor15("127.0.0.1", proxyPort,
                10000, "127.0.0.1", tsa.getPort(), 10000), tsa);
            check(p, tsa);
            check(p, tsa); // a second request on the same processor connects anew
        } finally {
            // The proxy process is destroyed even when the test fails.
            socks.destroy();
        }
    }

    @Test
    void unreachableTsa() throws Exception {
        // freePort returns a port with no listener, so the connection is refused.
        TCPTSPTimeStampProcessor p = new TCPTSPTimeStampProcessor("127.0.0.1", freePort());
        TimeStampException e = assertThrows(TimeStampException.class, () -> p.timeStamp(data("x")));
        // The connection failure reaches the caller as a TimeStampException with a fixed message
        // prefix.
        assertTrue(e.getMessage().startsWith("Failed to receive time-stamp, "));
    }
}
