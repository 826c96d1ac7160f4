package LormeVel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts entries of a zip archive read from a stream (read whole on first use). Settings:
 * writetoprogressevent, WriteToFile (extract to the entry's path under the working directory)
 * and FilenamesCaseSensitive (how extract matches names).
 */
public class ZipExtractor extends ArchiveComponentBase implements ArchiveStreamHandler {
    private InputStream input;
    private byte[] archive;
    private final List<String> fileNames = new ArrayList<String>();
    private boolean writeToFile = true;
    private boolean caseSensitive;
    private String currentEntryName;

    public ZipExtractor(Object events, Object context) {
        super(context);
        if (events instanceof ExtractorEvents) {
            this.eventListener = (ExtractorEvents) events;
        }
    }

    public void setInputStream(InputStream stream) {
        setArchiveStream(stream);
    }

    @Override
    public void setArchiveStream(InputStream stream) {
        this.input = stream;
        this.archive = null;
    }

    @Override
    protected String getOrSetProperty(PropertyRequest request) throws ComponentException {
        if (request.isNamed("WriteToFile")) {
            if (request.isGet()) {
                return String.valueOf(this.writeToFile);
            }
            this.writeToFile = request.getBooleanValue();
            return "";
        } else if (request.isNamed("FilenamesCaseSensitive")) {
            if (request.isGet()) {
                return String.valueOf(this.caseSensitive);
            }
            this.caseSensitive = request.getBooleanValue();
            return "";
        }
        return super.getOrSetProperty(request);
    }

    /**
     * Reads the names of the entries (folders left out) and raises onFileNames.
     */
    public void scan() throws ComponentException {
        this.fileNames.clear();
        try (ZipInputStream zip = open()) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    this.fileNames.add(entry.getName());
                }
            }
        } catch (IOException e) {
            throw new ComponentException(e);
        }
        if (this.eventListener != null) {
            this.eventListener.onFileNames(this.fileNames.toArray(new String[0]), new boolean[]{false});
        }
    }

    public int getFileCount() {
        return this.fileNames.size();
    }

    public String getFileName(int index) {
        return this.fileNames.get(index);
    }

    /**
     * Extracts the entries named in a "|"-separated list, raising onEntryStart, onFileData and
     * onEntryEnd for each; an error goes to onExtractError.
     */
    public void extract(String names) throws ComponentException {
        List<String> wanted = new ArrayList<String>();
        for (String name : names.split("\\|")) {
            wanted.add(this.caseSensitive ? name : name.toUpperCase());
        }
        int index = 0;
        try (ZipInputStream zip = open()) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                String name = this.caseSensitive ? entry.getName() : entry.getName().toUpperCase();
                if (entry.isDirectory() || !wanted.contains(name)) {
                    continue;
                }
                this.currentEntryName = entry.getName();
                this.bytesProcessed = 0;
                boolean[] skip = {false};
                fireBeginEntry(index, skip);
                if (!skip[0]) {
                    this.state = 3;
                    extractEntry(entry.getName(), this.writeToFile ? normalizePath(entry.getName()) : "", zip,
                            entry.getTime(), 0, false, null);
                    fireEntryComplete(index);
                }
                index++;
            }
        } catch (Exception e) {
            handleError(e);
        } finally {
            this.state = 0;
        }
    }

    @Override
    public void onDataRead(byte[] data, int offset, int length) {
        fireProgress(data, length, this.currentEntryName, this.bytesProcessed);
    }

    public void close() throws ComponentException {
        closeStream();
    }

    @Override
    protected void closeStream() {
        this.archive = null;
    }

    private ZipInputStream open() throws IOException {
        if (this.archive == null) {
            this.archive = this.input.readAllBytes();
        }
        return new ZipInputStream(new ByteArrayInputStream(this.archive));
    }
}
