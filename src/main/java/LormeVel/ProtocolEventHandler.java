/*
 * Callbacks a protocol client fires to report connection and transfer progress, status codes,
 * replies, errors, log lines and certificate details.
 */
package LormeVel;

/**
 * The events of a {@link ProtocolClient}.
 */
public interface ProtocolEventHandler {
    void onConnectionStatus(String event, int statusCode, String description);

    void onTransferStatus(String direction, String name, boolean done, long bytes, String text);

    void onStatusCode(int statusCode);

    void onReply(int statusCode, String message);

    void onError(int errorCode, String description);

    /**
     * Being an array, accept can carry a value that the handler sets back to the caller.
     */
    void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void onLog(String message);

    void onEndTransfer(int direction);

    void onTransferData(int direction, long bytesTransferred, int percentDone, byte[] data);
}
