package LormeVel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that encodes what is written into its output.
 */
abstract class EncodingStreamBase extends OutputStream {
    protected OutputStream output;
    protected CompressorStream encoder;
    protected boolean opened;

    protected abstract void flushBuffer() throws IOException;

    protected abstract void closeStream() throws IOException;

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        this.output.flush();
    }

    /**
     * Finishes the encoded stream and closes the output.
     */
    @Override
    public void close() throws IOException {
        if (this.opened) {
            this.opened = false;
            try {
                this.encoder.finish();
                closeStream();
            } finally {
                this.output.close();
            }
        }
    }
}
