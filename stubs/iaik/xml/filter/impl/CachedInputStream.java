// Stand-in for the IAIK XML filter iaik.xml.filter.impl.CachedInputStream: an InputStream that keeps a copy of what was read.
package iaik.xml.filter.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that caches every byte read from the underlying stream.
 */
public class CachedInputStream extends InputStream {

    private final InputStream in_;

    private final ByteArrayOutputStream cache_ = new ByteArrayOutputStream();

    /**
     * Wraps the given stream.
     */
    public CachedInputStream(InputStream in) {
        in_ = in;
    }

    public int read() throws IOException {
        int b = in_.read();
        if (b >= 0) {
            cache_.write(b);
        }
        return b;
    }

    /**
     * Returns the bytes read so far.
     */
    public byte[] getCachedBytes() {
        return cache_.toByteArray();
    }
}
