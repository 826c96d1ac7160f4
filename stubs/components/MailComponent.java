/*
 * STAND-IN for the IMAP mail component behind ForwardingLogger. Its protocol is not part of this
 * library: this plain stand-in keeps the settings it is given, answers config, and reports each
 * item added through the message and transfer events. It talks to no server.
 */
package LormeVel;

import java.util.Map;
import java.util.TreeMap;

class MailComponent {
    public boolean initializing;
    private final MailEvents events;
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private int itemCount;

    public MailComponent(MailEvents events, Object owner) {
        this.events = events;
    }

    public void setActive(boolean value) { settings.put("Active", String.valueOf(value)); }
    public void setAuthMode(int value) { settings.put("AuthMode", String.valueOf(value)); }
    public void setAutoDecode(boolean value) { settings.put("AutoDecode", String.valueOf(value)); }
    public void setLocalHost(String value) { settings.put("LocalHost", value); }
    public void setMailbox(String value) { settings.put("Mailbox", value); }
    public void setUser(String value) { settings.put("User", value); }
    public void setPassword(String value) { settings.put("Password", value); }
    public void setReadOnly(boolean value) { settings.put("ReadOnly", String.valueOf(value)); }
    public void setServer(String value) { settings.put("Server", value); }
    public void setDigestAlgorithm(String value) { settings.put("DigestAlgorithm", value); }
    public void setSortCriteria(String value) { settings.put("SortCriteria", value); }
    public void setStartByte(long value) { settings.put("StartByte", String.valueOf(value)); }
    public void setSecurityLevel(int value) { settings.put("SecurityLevel", String.valueOf(value)); }
    public void setTimeout(int value) { settings.put("Timeout", String.valueOf(value)); }
    public void setMessageSet(String value) { settings.put("MessageSet", value); }

    public String config(String item) throws CoreException {
        String value = Settings.configure(this.settings, item);
        if (value == null) {
            throw new CoreException("A setting name is required: [" + item + "].");
        }
        return value;
    }

    /**
     * Appends an item to the mailbox: transfer start, the message's info, its bytes, transfer end.
     */
    public void addItem(MailItem item) throws CoreException {
        String id = String.valueOf(++this.itemCount);
        this.events.onTransferStart(1);
        this.events.onMessageInfo(id, item.subject, "", this.settings.get("User"), "", item.text.length());
        this.events.onTransfer(1, item.text.length(), 100, item.text);
        this.events.onTransferEnd(1);
    }
}
