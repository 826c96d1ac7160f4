/*
 * STAND-IN for the TCP daemon component behind LocalRedirectHandler: a socket server that raises
 * the TcpDaemonListener events of its connections, and that checks the licence it is given with
 * setLicense before it listens. That check is the component's own and cannot be had here: this
 * plain stand-in keeps its settings and answers configure, but verifies no licence, so it always
 * refuses to listen and never holds a connection to send on.
 */
package LormeVel;

import java.util.Map;
import java.util.TreeMap;

class TcpDaemon {
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private byte[] license;

    public TcpDaemon(TcpDaemonListener listener) {
    }

    public void setBacklog(int value) { settings.put("Backlog", String.valueOf(value)); }
    public void setBufferSize(int value) { settings.put("BufferSize", String.valueOf(value)); }
    public void setKeepAlive(boolean value) { settings.put("KeepAlive", String.valueOf(value)); }
    public void setLocalHost(String value) { settings.put("LocalHost", value); }
    public void setLocalPort(int value) { settings.put("LocalPort", String.valueOf(value)); }

    public int getLocalPort() {
        return Settings.parseInt(settings.get("LocalPort"), 0);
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
        return false;
    }

    /**
     * Refuses: no licence can be verified here.
     */
    public void startListening() {
        throw new DriverRuntimeException(new DriverException(this.license == null
                ? "The TCP daemon is not licensed: no licence was given."
                : "The TCP daemon is not licensed: its licence cannot be verified."));
    }

    /**
     * Nothing to stop: the daemon never listens.
     */
    public void stopListening() {
    }

    /**
     * Nothing to close: the daemon never holds a connection.
     */
    public void shutdown() {
    }

    public void sendText(String socketId, String text) {
        throw new DriverRuntimeException(new DriverException("No connection " + socketId + "."));
    }
}
