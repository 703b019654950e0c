/*
 * Value that ChunkedInputStream.readHeader fills; the offsets array is kept and handed out as the
 * same instance, with no copy, so a change to it shows through every holder.
 */
package app.util;

/**
 * The random-access data of a dictzip header: uncompressed bytes per chunk and the file offset
 * where each compressed chunk starts.
 */
public final class ChunkHeader {

    private final int chunkLength;
    private final long[] chunkOffsets;

    public ChunkHeader(int chunkLength, long[] chunkOffsets) {
        this.chunkLength = chunkLength;
        this.chunkOffsets = chunkOffsets;
    }

    public int chunkLength() {
        return chunkLength;
    }

    public long[] chunkOffsets() {
        return chunkOffsets;
    }
}
