// Stand-in for IAIK-TSP iaik.tsp.TspVerificationException: a time-stamp token that does not verify.
package iaik.tsp;

public class TspVerificationException extends Exception {
    public TspVerificationException(String message) { super(message); }
}
