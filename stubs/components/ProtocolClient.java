/*
 * STAND-IN for the line-protocol client behind DelegatingProtocolHandler. Its protocol is not
 * part of this library: this plain stand-in keeps its settings, and answers each command it gets
 * with a reply event carrying the command's status and text (and its data as transfer events).
 * It talks to no server. A command with no text is refused.
 */
package LormeVel;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

class ProtocolClient {
    public boolean initializing;
    private final ProtocolEventHandler events;
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ProtocolClient(ProtocolEventHandler events, Object owner) {
        this.events = events;
    }

    public void setUseSsl(boolean value) { settings.put("UseSsl", String.valueOf(value)); }
    public void setUser(String value) { settings.put("User", value); }
    public void setPassword(String value) { settings.put("Password", value); }
    public void setCompressionEnabled(boolean value) { settings.put("CompressionEnabled", String.valueOf(value)); }
    public void setKeepAlive(boolean value) { settings.put("KeepAlive", String.valueOf(value)); }
    public void setRemoteHost(String value) { settings.put("RemoteHost", value); }
    public void setLocalHost(String value) { settings.put("LocalHost", value); }
    public void setProxyHost(String value) { settings.put("ProxyHost", value); }
    public void setProxyPort(int value) { settings.put("ProxyPort", String.valueOf(value)); }
    public void setRetryCount(int value) { settings.put("RetryCount", String.valueOf(value)); }
    public void setTimeout(int value) { settings.put("Timeout", String.valueOf(value)); }

    /**
     * Applies "Name=Value" settings, one per line; an empty text sets nothing.
     */
    public void setConfig(String items) throws DriverException {
        for (String item : items.split("\n")) {
            if (!item.isBlank() && Settings.configure(this.settings, item) == null) {
                throw new DriverException("A setting name is required: [" + item + "].");
            }
        }
    }

    public void execute(ProtocolCommand command) throws DriverException {
        if (command.text.isBlank()) {
            this.events.onError(1, "No command given.");
            throw new DriverException("No command given.");
        }
        this.events.onLog("> " + command.text);
        if (command.data != null && !command.data.isEmpty()) {
            byte[] data = command.data.getBytes(StandardCharsets.UTF_8);
            this.events.onTransferData(0, data.length, 100, data);
            this.events.onEndTransfer(0);
        }
        this.events.onReply(command.status, command.text);
    }

    /**
     * Sends a command and gives the text of its reply.
     */
    public String sendQuery(String command) throws DriverException {
        ProtocolCommand query = new ProtocolCommand(command);
        execute(query);
        return query.text;
    }
}
