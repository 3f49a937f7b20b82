/*
 * Encodes strings by XOR-ing their UTF-8 bytes with a key, passing them through
 * ByteEncoder.DEFAULT and gzipping the result. The bytes are returned as an ISO-8859-1 string, so
 * each byte maps to exactly one char. Any failure is reported to the SDK and returns null. gunzip
 * is the separate decompression step.
 */
package ads.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SecureCodec {
    public static String encodeString(String content, String key) {
        try {
            byte[] in = xorBytes(content.getBytes("utf-8"), key.getBytes("utf-8"));
            in = ByteEncoder.DEFAULT.encode(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            GZIPOutputStream gout = null;
            try {
                gout = new GZIPOutputStream(out);
                gout.write(in);
                gout.flush();
            } finally {
                // Closing the gzip stream writes its trailer, so toByteArray must come after this
                // block.
                if (gout != null) gout.close();
                out.close();
            }
            byte[] result = out.toByteArray();
            return new String(result, "ISO-8859-1");
        } catch (Exception e) {
            AdSdk.getInstance().warn(e);
        }
        return null;
    }

    /**
     * XORs every byte with each key byte in turn, which equals one XOR with all key bytes
     * combined; e.g. key bytes 0x01, 0x03 XOR each byte with 0x02. Applying it again with the same
     * key restores the input, and an empty key returns the input array itself.
     */
    public static byte[] xorBytes(byte[] in, byte[] k) {
        for (byte b : k) {
            byte[] r = new byte[in.length];
            for (int j = 0; j < in.length; ++j) {
                r[j] = (byte) (in[j] ^ b);
            }
            in = r;
        }
        return in;
    }

    public static byte[] gunzip(byte[] content) throws IOException {
        ByteArrayInputStream bi = null;
        GZIPInputStream gi = null;
        try {
            bi = new ByteArrayInputStream(content);
            gi = new GZIPInputStream(bi);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int ch;
            byte[] buf = new byte[4096];
            // Copies decompressed data in 4096-byte chunks until read returns -1.
            while ((ch = gi.read(buf)) != -1) {
                bo.write(buf, 0, ch);
            }
            return bo.toByteArray();
        } finally {
            if (gi != null) gi.close();
            if (bi != null) bi.close();
        }
    }
}
