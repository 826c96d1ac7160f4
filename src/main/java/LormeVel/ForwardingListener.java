/*
 * Owns a parser component and relays its status, schema-row and warning events to an optional
 * listener; evaluate passes an expression to the component's config call.
 */
package LormeVel;

public class ForwardingListener implements ParserEvents {
    private ParserComponent parser = null;
    private ParserListener listener = null;

    public ForwardingListener() {
        this(null);
    }

    public ForwardingListener(ParserListener listener) {
        this(listener, null);
    }

    public ForwardingListener(ParserListener listener, Object owner) {
        this.listener = listener;
        try {
            // The component reports to this object and uses it as owner when none is given.
            this.parser = new ParserComponent(this, owner == null ? this : owner);

            // initializing is raised only while the startup setting is applied; a CoreException
            // during setup is ignored.
            this.parser.initializing = true;
            this.parser.setActive(false);
        } catch (CoreException e) {
        }
        this.parser.initializing = false;
    }

    public String evaluate(String expr) {
        try {
            return this.parser.config(expr);
        } catch (CoreException e) {
            // CoreException is checked, so it is wrapped to keep evaluate free of a throws clause.
            throw new WrappedException(e);
        }
    }

    @Override
    public void onStatusMessage(int code, String message) {
        // Each event is dropped when no listener was passed.
        if (this.listener != null)
            this.listener.onStatusMessage(code, message);
    }

    @Override
    public void onSchemaRows(String catalogName, String schemaName, String tableName, String[] rows) {
        if (this.listener != null)
            this.listener.onSchemaRows(catalogName, schemaName, tableName, rows);
    }

    @Override
    public void onWarning(String message) {
        if (this.listener != null)
            this.listener.onWarning(message);
    }
}
