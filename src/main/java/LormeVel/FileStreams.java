package LormeVel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens file streams on a file system.
 */
final class FileStreams {
    private FileStreams() {
    }

    /**
     * Opens a file to write: mode 1 appends to it, mode 2 makes it anew; createFolders makes the
     * folders it is in.
     */
    public static OutputStream openOutputStream(LocalFileSystem fileSystem, String path, int mode, boolean createFolders)
            throws IOException {
        return fileSystem.openOutput(path, mode == 1, createFolders);
    }
}
