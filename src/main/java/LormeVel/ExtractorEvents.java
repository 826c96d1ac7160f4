package LormeVel;

/**
 * The events of an archive component (Bzip2ArchiveComponent, ZipExtractor).
 */
public interface ExtractorEvents {
    /**
     * Data of the entry being extracted, as it is read; fileSize is the count of bytes of the
     * entry read so far.
     */
    void onFileData(byte[] buffer, String fileName, long fileSize, int updateFlags);

    /**
     * An error while extracting; set ref[0] to go on with the next entry.
     */
    void onExtractError(String message, int errCode, int ctx, String fileName, boolean[] ref);

    /**
     * The names of the entries an archive holds, once it has been scanned.
     */
    void onFileNames(String[] fileNames, boolean[] ref);

    /**
     * An entry is about to be extracted; set ref[0] to skip it.
     */
    void onEntryStart(int fileIndex, boolean[] ref);

    void onEntryEnd(int fileIndex);
}
