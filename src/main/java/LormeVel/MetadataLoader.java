package LormeVel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads connection strings and loads table metadata for a connection.
 */
final class MetadataLoader {
    private MetadataLoader() {
    }

    /**
     * The properties of "Name=Value;Name=Value", in order; blank items are skipped.
     */
    public static List<ConnectionProperty> parseConnectionString(String connectionString) {
        List<ConnectionProperty> properties = new ArrayList<ConnectionProperty>();
        for (String item : connectionString.split(";")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                properties.add(new ConnectionProperty(item.substring(0, eq).trim(), item.substring(eq + 1).trim()));
            }
        }
        return properties;
    }

    /**
     * Gives the request the connection's XMLA endpoint (its URL) as "url" when it has none.
     */
    public static void applyDefaults(ParamSet properties, DataConnection connection) {
        if (Settings.isNullOrEmpty(properties.get("url")) && !Settings.isNullOrEmpty(connection.getProperty("URL"))) {
            properties.set("url", connection.getProperty("URL"));
        }
    }

    /**
     * The name of the primary-key index of a column's table: "PK_" and the table name.
     */
    public static String getIndexName(ColumnMetadata column) {
        return "PK_" + column.getTableName();
    }

    public static ColumnMetadataList loadColumns(DataConnection connection, String catalog, String schema, String table)
            throws QueryException {
        ColumnMetadataList list = new ColumnMetadataList();
        for (ColumnMetadata column : connection.getColumns(catalog, schema, table)) {
            list.add(column);
        }
        return list;
    }
}
