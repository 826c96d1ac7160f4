package LormeVel;

/**
 * The events of a {@link ParserComponent}.
 */
public interface ParserEvents {
    void onStatusMessage(int code, String message);

    void onSchemaRows(String catalogName, String schemaName, String tableName, String[] rows);

    void onWarning(String message);
}
