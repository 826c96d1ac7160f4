package LormeVel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens local files to read, by a path that is relative to a base folder (or to the working
 * directory, without one).
 */
class LocalFileOpener {
    private final String baseFolder;

    public LocalFileOpener(String baseFolder) {
        this.baseFolder = baseFolder;
    }

    /**
     * Opens a file to read.
     */
    public InputStream open(String path, String mode, boolean shared) throws IOException {
        String full = this.baseFolder == null || new File(path).isAbsolute() ? path : new File(this.baseFolder, path).getPath();
        return LocalFileSystem.INSTANCE.openInput(full);
    }
}
