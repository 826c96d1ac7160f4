package LormeVel;

import java.io.IOException;
import java.io.OutputStream;

class ByteBufferOutputStream extends OutputStream {
    private GrowableBuffer buffer;

    private boolean closed;

    public ByteBufferOutputStream() {
        this.buffer = new GrowableBuffer();
        this.closed = false;
    }

    @Override
    public void write(int b)
            throws IOException {
        if (this.closed) {
            throw new IOException("Output stream was already closed.");
        }
        this.buffer.append((byte) (b & 0xFF));
    }

    @Override
    public void write(byte[] b, int off, int len)
            throws IOException {
        if (this.closed) {
            throw new IOException("Output stream was already closed.");
        }
        this.buffer.appendRange(b, off, len);
    }

    @Override
    public void close()
            throws IOException {
        this.closed = true;
    }

    public byte[] toByteArray() {
        byte[] tempArray = this.buffer.toArray();
        this.buffer.clear();
        return tempArray;
    }
}
