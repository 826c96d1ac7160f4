package LormeVel;

/**
 * The events of a {@link TcpDaemon}.
 */
interface TcpDaemonListener {
    void onConnected(String socketId, int port, String address);

    void onConnectionRequest(String socketId, int port, boolean[] untrusted);

    /**
     * Data from a connection; eof is set when a request is complete (its header ends with an
     * empty line).
     */
    void onDataIn(String socketId, byte[] buf, boolean eof);

    void onDisconnected(String socketId, int port, String address);

    void onError(String socketId, int id, String addr);

    void onReadyToSend(String socketId);

    void onLog(String level, String message);

    void onClientCertificate(String socketId, byte[] certificate, String name, String contentType,
            String disposition, boolean[] accept);

    void onSslStatus(String socketId, String protocol, String cipher, int[] codes, String[] issuers,
            String[] subjects, String[] statuses);
}
