// Stand-in for IAIK-TSP iaik.tsp.transport.tcpip.TspTcpIpFormatException: a malformed TSP-over-TCP message.
package iaik.tsp.transport.tcpip;

public class TspTcpIpFormatException extends Exception {
    public TspTcpIpFormatException(String message) { super(message); }
}
