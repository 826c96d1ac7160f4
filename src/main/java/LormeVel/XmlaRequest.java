package LormeVel;

/**
 * An XMLA request: an Execute of a statement, or a Discover of a request type (such as
 * DBSCHEMA_COLUMNS) with a "NAME=value" restriction. The schema argument is the catalog.
 */
class XmlaRequest {
    public static final int EXECUTE = 0;
    public static final int DISCOVER = 1;

    final int type;
    final String command;
    final String catalog;
    final String restriction;

    public XmlaRequest(String statement) {
        this(EXECUTE, statement, null, null);
    }

    public XmlaRequest(int type, String command, String schema, String restriction) {
        this.type = type;
        this.command = command;
        this.catalog = schema;
        this.restriction = restriction;
    }
}
