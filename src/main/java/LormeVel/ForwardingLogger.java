/*
 * Owns a mail component, sets its startup defaults and relays each MailEvents callback to an
 * optional MailListener. sendMessage and sendRecord add items to the component, and getString
 * reads a setting through its config call. Checked CoreExceptions from these three calls are
 * rethrown as WrappedException.
 */
package LormeVel;

public class ForwardingLogger implements MailEvents {
    private MailComponent client = null;
    private MailListener listener = null;

    public ForwardingLogger() {
        this(null);
    }

    public ForwardingLogger(MailListener listener) {
        this(listener, null);
    }

    public ForwardingLogger(MailListener listener, Object owner) {
        this.listener = listener;
        try {
            // The component reports back to this object and uses it as owner unless another owner
            // is given.
            this.client = new MailComponent(this, owner == null ? this : owner);

            // The defaults are applied with initializing raised. The component is set inactive,
            // with auth mode 0, no auto decode and mailbox Inbox. User, password, server, local
            // host, sort criteria and message set are empty, with a SHA256 digest, start byte 0,
            // security level 3 and a timeout of 60.
            this.client.initializing = true;
            this.client.setActive(false);
            this.client.setAuthMode(0);
            this.client.setAutoDecode(false);
            this.client.setLocalHost("");
            this.client.setMailbox("Inbox");
            this.client.setUser("");
            this.client.setPassword("");
            this.client.setReadOnly(false);
            this.client.setServer("");
            this.client.setDigestAlgorithm("SHA256");
            this.client.setSortCriteria("");
            this.client.setStartByte(0);
            this.client.setSecurityLevel(3);
            this.client.setTimeout(60);
            this.client.setMessageSet("");
        } catch (CoreException e) {
        }
        // initializing is lowered even when a CoreException stopped the defaults partway, since
        // the catch above ignores it.
        this.client.initializing = false;
    }

    public void sendMessage(String msg) {
        try {
            // Wraps the text in a MailItem; a CoreException becomes the unchecked
            // WrappedException.
            this.client.addItem(new MailItem(msg));
        } catch (CoreException e) {
            throw new WrappedException(e);
        }
    }

    public void sendRecord(int type, String info0, String info1, String info2) {
        try {
            // Builds a typed item from the type and three info strings.
            this.client.addItem(new MailItem(type, info0, info1, info2));
        } catch (CoreException e) {
            throw new WrappedException(e);
        }
    }

    public String getString(String name) {
        try {
            // Returns whatever the component's config call gives for the name.
            return this.client.config(name);
        } catch (CoreException e) {
            throw new WrappedException(e);
        }
    }

    @Override
    public void onConnectionStatus(String event, int statusCode, String description) {
        // Each callback is dropped when no listener was given and is otherwise passed on
        // unchanged.
        if (this.listener != null)
            this.listener.onConnectionStatus(event, statusCode, description);
    }

    @Override
    public void onTransferEnd(int direction) {
        if (this.listener != null)
            this.listener.onTransferEnd(direction);
    }

    @Override
    public void onHeader(String field, String value) {
        if (this.listener != null)
            this.listener.onHeader(field, value);
    }

    @Override
    public void onNotification(String message, boolean[] cancel) {
        // The cancel array is passed through, so a value the listener writes into it is seen by
        // whoever raised the event.
        if (this.listener != null)
            this.listener.onNotification(message, cancel);
    }

    @Override
    public void onAccessInfo(String mailbox, String user, String rights) {
        if (this.listener != null)
            this.listener.onAccessInfo(mailbox, user, rights);
    }

    @Override
    public void onMailboxList(String mailbox, String separator, String flags) {
        if (this.listener != null)
            this.listener.onMailboxList(mailbox, separator, flags);
    }

    @Override
    public void onMessageInfo(String messageId, String subject, String date, String from, String flags, long size) {
        if (this.listener != null)
            this.listener.onMessageInfo(messageId, subject, date, from, flags, size);
    }

    @Override
    public void onMessagePart(String partId, long size, String contentType, String fileName, String contentEncoding,
            String parameters, String multipartMode, String disposition, String dispositionAttributes) {
        if (this.listener != null)
            this.listener.onMessagePart(partId, size, contentType, fileName, contentEncoding, parameters,
                    multipartMode, disposition, dispositionAttributes);
    }

    @Override
    public void onError(int errorCode, String description) {
        if (this.listener != null)
            this.listener.onError(errorCode, description);
    }

    @Override
    public void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        // accept works the same way: the listener's choice is written into the shared array.
        if (this.listener != null)
            this.listener.onServerAuthentication(certificate, subject, issuer, status, accept);
    }

    @Override
    public void onSecurityStatus(String message) {
        if (this.listener != null)
            this.listener.onSecurityStatus(message);
    }

    @Override
    public void onTransferStart(int direction) {
        if (this.listener != null)
            this.listener.onTransferStart(direction);
    }

    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, String text) {
        if (this.listener != null)
            this.listener.onTransfer(direction, bytesTransferred, percentDone, text);
    }
}
