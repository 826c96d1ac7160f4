/*
 * Compresses written data into an output stream that reports to a ChunkListener. The compressor is
 * given this object as its listener, so the chunks it hands back through writeChunk are fed to
 * compressChunk.
 */
package LormeVel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

class CompressingOutputStream extends EncodingStreamBase implements ChunkListener {
    public CompressingOutputStream(OutputStream outputStream, int blockSize, ChunkListener streamListener)
            throws IOException {
        output = new NotifyingOutputStream(outputStream, streamListener);
        CompressionSettings compressionSettings = new CompressionSettings(blockSize);
        compressionSettings.setListener(this);
        encoder = new CompressorStream(output, compressionSettings);

        opened = true;
    }

    @Override
    protected void flushBuffer() throws IOException {
    }

    @Override
    public void write(byte[] buffer, int start, int length) throws IOException {
        // Each write goes straight to the compressor; flushBuffer and closeStream add nothing.
        encoder.compress(buffer, start, length);
    }

    @Override
    protected void closeStream() throws IOException {
    }

    @Override
    public void writeChunk(byte[] chunk, int start, int length) {
        try {
            encoder.compressChunk(chunk, length);
        } catch (IOException e) {
            // writeChunk cannot throw checked exceptions, so IO failures travel as
            // UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }
}
