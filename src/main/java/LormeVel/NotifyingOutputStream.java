/*
 * Forwards every write to the wrapped stream and then hands the same bytes to a listener. The
 * single-byte write is routed through the array write, so the listener sees every byte.
 */
package LormeVel;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes to the wrapped stream and tells the listener of each chunk written.
 */
class NotifyingOutputStream extends FilterOutputStream {
    private final ChunkListener listener;

    public NotifyingOutputStream(OutputStream out, ChunkListener listener) {
        super(out);
        this.listener = listener;
    }

    @Override
    public void write(int b) throws IOException {
        // One byte becomes a one-element array, so it reaches the listener as a chunk of length 1.
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The bytes are written first. If the wrapped stream throws, the listener is never told of
        // that chunk.
        this.out.write(b, off, len);
        // With no listener, this class is a plain pass-through.
        if (this.listener != null) {
            this.listener.writeChunk(b, off, len);
        }
    }
}
