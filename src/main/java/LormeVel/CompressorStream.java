package LormeVel;

import java.io.IOException;
import java.io.OutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * A bzip2 encoder: compress hands the data to the settings' listener as a chunk of its own,
 * compressChunk encodes a chunk into the output, finish ends the bzip2 stream.
 */
class CompressorStream {
    private final BZip2CompressorOutputStream bzip2;
    private final CompressionSettings settings;

    public CompressorStream(OutputStream output, CompressionSettings settings) throws IOException {
        this.settings = settings;
        this.bzip2 = new BZip2CompressorOutputStream(output, settings.getBlockSize());
    }

    public void compress(byte[] buffer, int start, int length) {
        byte[] chunk = new byte[length];
        System.arraycopy(buffer, start, chunk, 0, length);
        this.settings.getListener().writeChunk(chunk, 0, length);
    }

    public void compressChunk(byte[] chunk, int length) throws IOException {
        this.bzip2.write(chunk, 0, length);
    }

    public void finish() throws IOException {
        this.bzip2.finish();
    }
}
