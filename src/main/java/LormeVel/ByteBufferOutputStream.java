/*
 * Collects the bytes written to it in memory and hands them out through toByteArray; once closed,
 * further writes fail with an IOException.
 */
package LormeVel;

import java.io.IOException;
import java.io.OutputStream;

class ByteBufferOutputStream extends OutputStream {
    private ByteArrayBuilder buffer;

    private boolean closed;

    public ByteBufferOutputStream() {
        this.buffer = new ByteArrayBuilder();
        this.closed = false;
    }

    @Override
    public void write(int b)
            throws IOException {
        if (this.closed) {
            throw new IOException("Output stream was already closed.");
        }
        // Only the low 8 bits are kept, so 0x1FF is stored as 0xFF.
        this.buffer.appendByte((byte) (b & 0xFF));
    }

    @Override
    public void write(byte[] b, int off, int len)
            throws IOException {
        if (this.closed) {
            throw new IOException("Output stream was already closed.");
        }
        this.buffer.appendBytes(b, off, len);
    }

    @Override
    public void close()
            throws IOException {
        this.closed = true;
    }

    public byte[] toByteArray() {
        // The buffer is emptied after copying, so each call returns only the bytes written since
        // the previous call; this also works after close.
        byte[] tempArray = this.buffer.toByteArray();
        this.buffer.clear();
        return tempArray;
    }
}
