/*
 * Static encoder giving one int in 0..255 per UTF-8 byte of the word; the key must have at least
 * one byte, since i % k.length divides by its length.
 */
package app.util;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of a word sent to the dictionary server as qc: each UTF-8 byte of the word is
 * XORed with the key's UTF-8 bytes in turn, plus its position, kept to 0..255. The server
 * reverses it with the same key.
 */
public abstract class ConfigCodec {

    public static int[] encode(String word, String key) {
        byte[] data = word.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] code = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // Byte 0xFF XORed with key byte 0x00 at i = 3 gives 255 + 3 = 258, masked to 2.
            code[i] = (((data[i] & 0xFF) ^ (k[i % k.length] & 0xFF)) + i) & 0xFF;
        }
        return code;
    }
}
