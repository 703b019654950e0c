package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Buffers a one-pass InputStream in memory in 512-byte blocks, so seek can move backwards and
 * bytes already consumed can be read again.
 */
public final class CachingInputStream extends InputStream {

    private InputStream source;
    private long position;
    private RandomAccessFile randomFile;

    // bloques de 512b ya leídos del stream
    private Vector blocks;
    /**
     * Bytes stored so far. This stays a multiple of 512 until the source ends, so block i holds
     * bytes i*512 to i*512+511.
     */
    private int cachedLength;
    private boolean endReached;

    // lee bloques hasta cubrir position y devuelve la longitud cacheada
    private long ensureCached(long position) throws IOException {
        if (position < cachedLength)
            return position;

        if (endReached)
            return cachedLength;

        // desde el primer bloque aún no cacheado hasta el bloque que contiene position
        final int begin = cachedLength >> 9;
        // Position 1300 lies in block 1300 >> 9 = 2, at offset 1300 & 511 = 276.
        final int end = (int) (position >> 9);

        for (int i = begin; i <= end; i++) {
            // aquí se añade un bloque de 512b
            blocks.addElement(new byte[512]);

            int restantes = 512;
            int pos = 0;
            int leidos;

            byte[] bloque = (byte[]) blocks.elementAt(i);

            // A short read must not end the block early, otherwise cachedLength would lose its 512
            // alignment.
            while (restantes > 0) {
                // guardamos en el bloque actual
                // escribiendo en la siguiente posición libre
                // y pidiendo como máximo lo que falta para llenar el bloque;
                // read puede devolver menos
                leidos = source.read(bloque, pos, restantes);

                // si el stream se ha terminado, se apunta
                // y se devuelve lo cacheado hasta ahora
                if (leidos == -1) {
                    // From now on, calls return the stored length without touching the source
                    // again.
                    endReached = true;
                    return cachedLength;
                }

                cachedLength += leidos;
                pos += leidos;
                restantes -= leidos;
            }
        }

        return cachedLength;
    }

    public CachingInputStream(InputStream source) {
        this.position = 0l;
        this.blocks = new Vector();
        this.cachedLength = 0;
        this.endReached = false;

        this.source = source;
    }

    // cierra randomFile si existe; si no, vacía blocks y cierra el stream
    @Override
    public void close() throws IOException {
        if (randomFile != null)
            randomFile.close();
        else {
            blocks.removeAllElements();
            source.close();
        }
    }

    // emplea seek de randomFile o bien
    // modifica position (nunca negativa)
    public void seek(long position) throws IOException {
        // Seeking past the cached data is allowed; later reads then cache forward or return -1.
        if (randomFile != null)
            randomFile.seek(position);
        else if (position < 0)
            this.position = 0;
        else
            this.position = position;
    }

    // si hay randomFile se lee con randomFile.read
    // si no, se asegura con ensureCached que el byte está cacheado
    // y se lee del bloque position >> 9 en el desplazamiento position & 511
    @Override
    public int read() throws IOException {
        if (randomFile != null) {
            return randomFile.read();
        } else {
            // Asking for position + 1 makes sure the byte at position itself is loaded whenever
            // the source has it.
            long retenidos = ensureCached(position + 1);

            if (retenidos >= position + 1) {
                int index = (int) (position >> 9);
                return ((byte[]) blocks.elementAt(index))[(int) (position++ & 511)] & 255;
            } else {
                return -1;
            }
        }
    }

    // salida = destino
    // pos = posición donde guardar
    // largo = máximo de bytes a leer
    // como mucho se copia hasta el final del bloque actual
    @Override
    public int read(byte[] salida, int pos, int largo) throws IOException {
        // comprobando entradas
        if (salida == null)
            throw new NullPointerException();

        // usando randomFile
        if (randomFile != null) {
            return randomFile.read(salida, pos, largo);
        } else {
            if (pos < 0 || largo < 0 || pos + largo > salida.length)
                throw new IndexOutOfBoundsException();
            else if (largo == 0)
                return 0;

            // se cachea hasta position + largo
            long totalPedido = position + largo;
            // Only the block holding position is copied. With position 500 and largo 100, 12 bytes
            // come back and the caller must read again for the rest.
            long cached = ensureCached(totalPedido);

            // no queda nada que leer desde position
            if (cached <= position)
                return -1;

            // bloque de 512b en el que está position
            byte[] blockData = (byte[]) blocks.elementAt((int) (position >> 9));

            // num = min(largo, lo que queda del bloque desde position, lo cacheado desde position)
            int num = (int) Math.min(Math.min(largo, 512 - (int) (position & 511)), cached - position);

            // se copian num elementos desde el desplazamiento de position en el bloque
            System.arraycopy(blockData, (int) (position & 511), salida, pos, num);

            position += num;

            // y se devuelve lo copiado
            return num;
        }
    }
}
