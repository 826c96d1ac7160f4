package LormeVel;

import java.io.InputStream;

/**
 * An archive component that reads from a stream and is told of the data of each entry as it
 * is extracted.
 */
public interface ArchiveStreamHandler {
    void setArchiveStream(InputStream stream);

    void onDataRead(byte[] data, int offset, int length);
}
