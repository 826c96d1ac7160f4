package LormeVel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The files of this machine.
 */
final class LocalFileSystem {
    public static final LocalFileSystem INSTANCE = new LocalFileSystem();

    private LocalFileSystem() {
    }

    public InputStream openInput(String path) throws IOException {
        return new FileInputStream(path);
    }

    /**
     * A stream that writes the file, made anew, or appended to when append is set.
     */
    public OutputStream openOutput(String path, boolean append, boolean createFolders) throws IOException {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (createFolders && parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(path, append);
    }
}
