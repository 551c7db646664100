// Stand-in for IAIK-TSP iaik.tsp.Accuracy: the accuracy of a TSTInfo, taken from BouncyCastle's GenTimeAccuracy.
package iaik.tsp;

public class Accuracy {
    private final int seconds_, millis_, micros_;

    public Accuracy(int seconds, int millis, int micros) { seconds_ = seconds; millis_ = millis; micros_ = micros; }

    public int getSeconds() { return seconds_; }
    public int getMillis() { return millis_; }
    public int getMicros() { return micros_; }
}
