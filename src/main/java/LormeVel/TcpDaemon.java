package LormeVel;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A TCP server on a local host and port (port 0 takes a free one; getLocalPort then tells which).
 * Each connection gets an id and a thread that reads it and raises the listener's events.
 */
class TcpDaemon {
    private final TcpDaemonListener listener;
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Socket> connections = new ConcurrentHashMap<String, Socket>();
    private String localHost = "127.0.0.1";
    private int localPort;
    private int backlog = 50;
    private int bufferSize = 8192;
    private boolean keepAlive;
    private byte[] license;
    private volatile ServerSocket serverSocket;
    private Thread acceptor;
    private int nextId;

    public TcpDaemon(TcpDaemonListener listener) {
        this.listener = listener;
    }

    public void setBacklog(int backlog) {
        this.backlog = backlog;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setLocalHost(String host) {
        this.localHost = host;
    }

    public void setLocalPort(int port) {
        this.localPort = port;
    }

    public int getLocalPort() {
        ServerSocket socket = this.serverSocket;
        return socket != null ? socket.getLocalPort() : this.localPort;
    }

    /**
     * Reads ("Name") or sets ("Name=Value") a setting.
     */
    public String configure(String item) {
        return Settings.configure(this.settings, item);
    }

    /**
     * The settings as "Name=Value" lines.
     */
    public String getConfiguration() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : this.settings.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString();
    }

    /**
     * The authentication the server asks of clients: the AuthMode setting, "none" by default.
     */
    public String getAuthMode() {
        return Settings.valueOrDefault(this.settings.get("AuthMode"), "none");
    }

    public void setLicense(int kind, byte[] license, String product, String hosts) {
        this.license = license;
    }

    public boolean isListening() {
        ServerSocket socket = this.serverSocket;
        return socket != null && !socket.isClosed();
    }

    public void startListening() {
        if (isListening()) {
            return;
        }
        try {
            ServerSocket socket = new ServerSocket();
            socket.bind(new InetSocketAddress(InetAddress.getByName(this.localHost), this.localPort), this.backlog);
            this.serverSocket = socket;
        } catch (IOException e) {
            throw new DriverRuntimeException(e);
        }
        this.acceptor = new Thread(this::acceptConnections, "TcpDaemon-accept");
        this.acceptor.setDaemon(true);
        this.acceptor.start();
    }

    /**
     * Stops taking connections, once the accepting thread has ended; the open ones stay.
     */
    public void stopListening() {
        ServerSocket socket = this.serverSocket;
        this.serverSocket = null;
        if (socket != null) {
            try {
                socket.close();
                this.acceptor.join();
            } catch (IOException e) {
                throw new DriverRuntimeException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops listening and closes every connection.
     */
    public void shutdown() {
        stopListening();
        for (Socket socket : this.connections.values()) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        this.connections.clear();
    }

    public void sendText(String socketId, String text) {
        Socket socket = this.connections.get(socketId);
        if (socket == null) {
            throw new DriverRuntimeException(new DriverException("No connection " + socketId + "."));
        }
        try {
            socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new DriverRuntimeException(e);
        }
    }

    private void acceptConnections() {
        ServerSocket server = this.serverSocket;
        while (server != null && !server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setKeepAlive(this.keepAlive);
                String id;
                synchronized (this) {
                    id = String.valueOf(++this.nextId);
                }
                this.connections.put(id, socket);
                Thread reader = new Thread(() -> readConnection(id, socket), "TcpDaemon-" + id);
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    this.listener.onError("", 1, e.getMessage());
                }
            }
        }
    }

    private void readConnection(String id, Socket socket) {
        int port = socket.getPort();
        String address = socket.getInetAddress().getHostAddress();
        this.listener.onConnected(id, port, address);
        byte[] buffer = new byte[this.bufferSize];
        int tail = 0;
        try {
            InputStream in = socket.getInputStream();
            int count;
            while ((count = in.read(buffer)) > 0) {
                byte[] data = new byte[count];
                System.arraycopy(buffer, 0, data, 0, count);
                for (int i = 0; i < count; i++) {
                    tail = (tail << 8) | (buffer[i] & 0xFF);
                }
                boolean complete = tail == 0x0D0A0D0A;
                this.listener.onDataIn(id, data, complete);
                if (complete) {
                    tail = 0;
                }
            }
        } catch (IOException e) {
            if (!socket.isClosed()) {
                this.listener.onError(id, 2, e.getMessage());
            }
        } finally {
            this.connections.remove(id);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            this.listener.onDisconnected(id, port, address);
        }
    }
}
