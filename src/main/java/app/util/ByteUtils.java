/*
 * Static helpers only; the private constructor prevents instances.
 */
package app.util;

public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Reads the 4-byte big-endian int that starts at offset.
     */
    public static int readInt(byte[] data, int offset) {
        // Masking with 255 stops sign extension: bytes 0x00 0x00 0x01 0xFF give 511. offset + 3
        // must lie inside data.
        return ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16)
                | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
    }
}
