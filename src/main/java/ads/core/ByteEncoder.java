package ads.core;

import android.util.Base64;

/**
 * Base64, the text form the stats payload travels in before it is gzipped.
 */
public class ByteEncoder {
    public static final ByteEncoder DEFAULT = new ByteEncoder(Base64.NO_WRAP);
    public final int flags;

    public ByteEncoder(int flags) {
        this.flags = flags;
    }

    public byte[] encode(byte[] in) {
        return Base64.encode(in, flags);
    }
}
