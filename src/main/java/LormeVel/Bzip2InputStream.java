package LormeVel;

import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * The decompressed data of a .bz2 stream (all its concatenated members), as the one entry of
 * the archive; length is the size of the compressed stream when known.
 */
class Bzip2InputStream extends InputStream {
    private final InputStream raw;
    private long length;
    private BZip2CompressorInputStream entry;
    private boolean finished;

    public Bzip2InputStream(InputStream raw) {
        this(raw, -1);
    }

    public Bzip2InputStream(InputStream raw, long length) {
        this.raw = raw;
        this.length = length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getLength() {
        return this.length;
    }

    /**
     * True until the entry has been read to its end.
     */
    public boolean hasNextEntry() {
        return !this.finished;
    }

    public void openNextEntry() throws ComponentException {
        if (this.entry == null) {
            try {
                this.entry = new BZip2CompressorInputStream(this.raw, true);
            } catch (IOException e) {
                throw new ComponentException(e);
            }
        }
    }

    /**
     * Readies the entry for reading, opening it first where it is not open yet.
     */
    public void prepareEntry(boolean reopen) throws ComponentException {
        if (reopen) {
            this.entry = null;
        }
        openNextEntry();
    }

    @Override
    public int read() throws ComponentException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws ComponentException {
        openNextEntry();
        try {
            int read = this.entry.read(buffer, offset, count);
            if (read < 0) {
                this.finished = true;
            }
            return read;
        } catch (IOException e) {
            throw new ComponentException(e);
        }
    }

    @Override
    public void close() throws ComponentException {
        try {
            this.raw.close();
        } catch (IOException e) {
            throw new ComponentException(e);
        }
    }
}
