/*
 * The callbacks a mail component raises while it connects, authenticates, lists mailboxes and
 * messages, and transfers data. A handler implements all of them. The array parameters let a
 * handler write a reply that the caller can read back.
 */
package LormeVel;

/**
 * The events of a {@link MailComponent}.
 */
public interface MailEvents {
    void onConnectionStatus(String event, int statusCode, String description);

    void onTransferEnd(int direction);

    void onHeader(String field, String value);

    /**
     * cancel is an array, so the handler can set an element to ask that the action stop.
     */
    void onNotification(String message, boolean[] cancel);

    void onAccessInfo(String mailbox, String user, String rights);

    void onMailboxList(String mailbox, String separator, String flags);

    void onMessageInfo(String messageId, String subject, String date, String from, String flags, long size);

    /**
     * Reports one MIME part of a message: its id, size, content type, file name, encoding and
     * disposition details.
     */
    void onMessagePart(String partId, long size, String contentType, String fileName, String contentEncoding,
            String parameters, String multipartMode, String disposition, String dispositionAttributes);

    void onError(int errorCode, String description);

    /**
     * The server's certificate and its status are passed in. The handler can write its verdict
     * into the accept array.
     */
    void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void onSecurityStatus(String message);

    void onTransferStart(int direction);

    /**
     * Reports progress in the given direction, with the running byte count and the percent done.
     */
    void onTransfer(int direction, long bytesTransferred, int percentDone, String text);
}
