package LormeVel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The base of the archive components: the archive (a file or a stream), the state, the settings
 * that config reads and sets, and the extraction of an entry to its file or, with
 * WriteToProgressEvent, to the events only. States: 0 ready, 1 done, 2 busy, 3 extracting.
 */
public abstract class ArchiveComponentBase {
    protected static final byte[] EMPTY_BUFFER = new byte[0];

    protected final Object context;
    protected ExtractorEvents eventListener;
    protected int state;
    protected String archiveFile = "";
    protected InputStream archiveStream;
    protected long streamLength = -1;
    protected boolean aborted;
    protected long bytesProcessed;
    protected long totalBytes;
    protected int progress;
    protected final String pathSeparator = File.separator;
    private boolean writeToProgressEvent;

    protected ArchiveComponentBase(Object context) {
        this.context = context;
    }

    /**
     * Reads ("Name") or sets ("Name=Value") a setting.
     */
    public String config(String item) throws ComponentException {
        return getOrSetProperty(new PropertyRequest(item));
    }

    protected String getOrSetProperty(PropertyRequest request) throws ComponentException {
        if (request.isNamed("writetoprogressevent")) {
            if (request.isGet()) {
                return String.valueOf(this.writeToProgressEvent);
            }
            this.writeToProgressEvent = request.getBooleanValue();
            return "";
        }
        throwError(0, "Unknown setting: " + request.getName() + ".");
        return "";
    }

    public boolean getWriteToProgressEvent() {
        return this.writeToProgressEvent;
    }

    public void setWriteToProgressEvent(boolean value) {
        this.writeToProgressEvent = value;
    }

    public void setArchiveFile(String fileName) throws ComponentException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        this.archiveFile = fileName == null ? "" : fileName;
        this.archiveStream = null;
    }

    public void setArchiveStream(InputStream stream) {
        this.archiveStream = stream;
    }

    protected abstract void closeStream();

    protected boolean isBusy() {
        return this.state == 2 || this.state == 3;
    }

    protected void throwError(int code, String message) throws ComponentException {
        throw new ComponentException(code, message);
    }

    /**
     * An error while extracting goes to the listener's onExtractError; without a listener it is thrown.
     */
    protected void handleError(Exception error) throws ComponentException {
        int code = error instanceof ComponentException ? ((ComponentException) error).getCode() : 0;
        if (this.eventListener == null) {
            throw error instanceof ComponentException ? (ComponentException) error : new ComponentException(error);
        }
        this.eventListener.onExtractError(String.valueOf(error.getMessage()), code, 0, this.archiveFile, new boolean[]{false});
    }

    protected void setProgress(int percent) {
        this.progress = percent;
    }

    protected void fireProgress(byte[] data, int length, String fileName, long processed) {
        if (this.eventListener != null) {
            byte[] chunk = new byte[length];
            System.arraycopy(data, 0, chunk, 0, length);
            this.eventListener.onFileData(chunk, fileName, processed, 0);
        }
    }

    protected void fireBeginEntry(int fileIndex, boolean[] skip) {
        if (this.eventListener != null) {
            this.eventListener.onEntryStart(fileIndex, skip);
        }
    }

    protected void fireEntryComplete(int fileIndex) {
        if (this.eventListener != null) {
            this.eventListener.onEntryEnd(fileIndex);
        }
    }

    /**
     * Reads an entry to its end: into the file at path (appended to when append is set) unless
     * WriteToProgressEvent is set, and to onDataRead when this is an ArchiveStreamHandler.
     * Gives false, reading nothing, when there is neither a file nor WriteToProgressEvent.
     */
    protected boolean extractEntry(String entryName, String path, InputStream in, long time, int attributes,
            boolean append, String[] names) throws IOException {
        if (!this.writeToProgressEvent && Settings.isNullOrEmpty(path)) {
            return false;
        }
        File file = this.writeToProgressEvent ? null : new File(path);
        if (file != null && file.getParentFile() != null) {
            ensureDirectory(file.getParent());
        }
        OutputStream out = file == null ? null : new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while (!this.aborted && (count = in.read(buffer, 0, buffer.length)) > 0) {
                this.bytesProcessed += count;
                if (out != null) {
                    out.write(buffer, 0, count);
                }
                if (this instanceof ArchiveStreamHandler) {
                    ((ArchiveStreamHandler) this).onDataRead(buffer, 0, count);
                }
            }
        } finally {
            if (out != null) {
                out.close();
                file.setLastModified(time);
            }
        }
        return true;
    }

    protected String normalizePath(String path) {
        return path == null ? "" : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    protected void ensureDirectory(String directory) {
        new File(directory).mkdirs();
    }

    /**
     * The folder part of a path, without the separator; "" for a plain name.
     */
    protected String getDirectoryPart(String path) {
        return Settings.getDirectoryName(path);
    }

    protected String getFileName(String path) {
        int last = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(last + 1);
    }
}
