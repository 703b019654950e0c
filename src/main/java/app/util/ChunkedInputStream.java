/*
 * Parses a dictzip gzip header once from the file start, turning the RA field's per-chunk
 * compressed sizes into absolute chunk offsets, then inflates raw deflate data from whichever
 * chunk the caller has positioned the stream at. readHeader counts consumed bytes in headerRead,
 * which makes the end of the header the first chunk offset. readFully resets one shared Inflater
 * on every call. Calls run in the order readHeader, then for each read a seek to a chunk offset
 * and readFully; close ends the inflater and the wrapped stream.
 */
package app.util;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a dictzip file: a gzip file whose "RA" extra field lists the compressed size of each
 * chunk. Every chunk ends on a full flush, so inflating can start at any chunk offset and run on
 * across the following chunks. The caller seeks the underlying stream to a chunk offset before
 * readFully.
 */
public class ChunkedInputStream implements Closeable {

    /**
     * Bit masks of the gzip FLG byte, the fourth header byte.
     */
    private static final int FEXTRA = 4;
    private static final int FNAME = 8;
    private static final int FCOMMENT = 16;
    private static final int FHCRC = 2;

    private final InputStream in;
    /**
     * Nowrap mode inflates raw deflate data, which is what starts at each chunk offset, with no
     * zlib header or trailer.
     */
    private final Inflater inflater = new Inflater(true);
    /**
     * readFully refills this 512-byte buffer from the stream, so the stream may be read past the
     * bytes actually inflated and must be repositioned before the next call.
     */
    private final byte[] input = new byte[512];
    /**
     * Bytes taken by readByte since readHeader began; because readHeader starts at the file start,
     * this is also the file position.
     */
    private long headerRead;

    public ChunkedInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Parses the gzip header from the current position of the stream, which must be the file
     * start.
     */
    public ChunkHeader readHeader() throws IOException {
        // Reset so a second readHeader on a rewound stream counts from zero again.
        headerRead = 0;
        // Gzip magic bytes 0x1f 0x8b, then compression method 8 (deflate); || stops reading at the
        // first mismatch.
        if (readByte() != 0x1f || readByte() != 0x8b || readByte() != 8) {
            throw new IOException("not a gzip file");
        }
        int flags = readByte();
        // Skips the 4-byte modification time and the XFL and OS bytes, leaving headerRead at 10.
        skip(6);
        if ((flags & FEXTRA) == 0) {
            throw new IOException("no dictzip extra field");
        }
        int extraEnd = readShort();
        // XLEN is relative; adding the 12 bytes read so far gives the absolute end, so XLEN 20
        // stops the loop once headerRead reaches 32.
        extraEnd += (int) headerRead;
        int chunkLength = 0;
        int[] sizes = null;
        while (headerRead < extraEnd) {
            int id1 = readByte();
            int id2 = readByte();
            // Subfield length, little-endian, covering only the data after this 4-byte subfield
            // header.
            int length = readShort();
            if (id1 == 'R' && id2 == 'A') {
                readShort(); // version
                chunkLength = readShort();
                sizes = new int[readShort()];
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = readShort();
                }
                // RA data is version, chunk length and count (6 bytes) plus 2 bytes per size;
                // anything further is skipped so the loop stays aligned, e.g. length 10 with 2
                // sizes skips 0.
                skip(length - 6 - 2 * sizes.length);
            } else {
                skip(length);
            }
        }
        // Other subfields are not enough: without RA there are no chunk offsets to return.
        if (sizes == null) {
            throw new IOException("no dictzip extra field");
        }
        // FNAME and FCOMMENT are zero-terminated strings, read byte by byte so headerRead keeps
        // counting.
        if ((flags & FNAME) != 0) {
            while (readByte() != 0) ;
        }
        if ((flags & FCOMMENT) != 0) {
            while (readByte() != 0) ;
        }
        if ((flags & FHCRC) != 0) {
            skip(2);
        }
        // the first chunk starts right after the header, each next one after the previous
        long[] offsets = new long[sizes.length];
        // The header ends here, so this is where chunk 0 starts; headerRead 40 with sizes {1000,
        // 900} gives offsets {40, 1040}.
        long offset = headerRead;
        for (int i = 0; i < sizes.length; i++) {
            offsets[i] = offset;
            offset += sizes[i];
        }
        return new ChunkHeader(chunkLength, offsets);
    }

    /**
     * Inflates from the stream's current position, which must be a chunk offset, until buffer is
     * full.
     */
    public void readFully(byte[] buffer) throws IOException {
        // Drops state from the previous read, since each call starts inflating at a fresh chunk
        // boundary.
        inflater.reset();
        int filled = 0;
        try {
            while (filled < buffer.length) {
                if (inflater.needsInput()) {
                    int n = in.read(input, 0, input.length);
                    // The stream ended before buffer was full, so the data is shorter than asked.
                    if (n < 0) {
                        throw new EOFException();
                    }
                    inflater.setInput(input, 0, n);
                }
                filled += inflater.inflate(buffer, filled, buffer.length - filled);
                // A finished inflater has passed the final deflate block and gives no more output,
                // so a buffer still short here is an EOF.
                if (inflater.finished() && filled < buffer.length) {
                    throw new EOFException();
                }
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        inflater.end();
        in.close();
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        headerRead++;
        return b;
    }

    private int readShort() throws IOException {
        // Gzip header fields are little-endian: bytes 0x34 0x12 give 0x1234.
        return readByte() | (readByte() << 8);
    }

    private void skip(int n) throws IOException {
        for (int i = 0; i < n; i++) {
            readByte();
        }
    }
}
