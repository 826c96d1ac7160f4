package LormeVel;

/**
 * The events of an {@link XmlaComponent} request.
 */
public interface XmlaEvents {
    void onStart(int requestId);

    /**
     * One row of the answer's rowset, in the order of the rowset: its fields as
     * "NAME=value&amp;NAME=value", names and values URL-encoded (read it back with
     * Settings.splitPairs and Settings.urlDecode).
     */
    void onMessage(int requestId, String message);

    void onProgress(int requestId, int percentage, boolean[] proceed);

    void onNamedEvent(String requestId, String message);

    void onError(int errorCode, String state, String message);

    void onTrace(int requestId, String type, String subtype, long duration, String begin, String end, String message);

    /**
     * Raised once the answer is read: the time it took in milliseconds and its row count.
     */
    void onStats(int stage, long duration, long rowCount, int recordLength);

    void onData(byte[] image, String name, String description, String buildDate, boolean[] proceed);

    void onWarning(String message);

    void onEnd(int requestId);

    void onBinary(int requestId, long offset, int size, byte[] chunk);
}
