package LormeVel;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A connection to a Power BI / Analysis Services model, made from a connection string
 * ("URL=...;Catalog=...;Schema=..."). Table metadata comes from the XMLA endpoint in its URL
 * property and is kept in its cache.
 */
public class DataConnection implements MetadataHelper {
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final ObjectCache cache = new ObjectCache();

    public DataConnection(String connectionString) {
        for (ConnectionProperty property : MetadataLoader.parseConnectionString(connectionString)) {
            this.properties.put(property.name, property.getValue());
        }
        DriverSettings.current.use(this);
    }

    /**
     * The formatter of date and time literals: "yyyy-MM-dd HH:mm:ss".
     */
    public ValueFormatter getDateFormatter() {
        return new ValueFormatter("yyyy-MM-dd HH:mm:ss");
    }

    public String getProperty(String name) {
        return this.properties.get(name);
    }

    public void setProperty(String name, String value) {
        this.properties.put(name, value);
    }

    public ObjectCache getCache() {
        return this.cache;
    }

    @Override
    public String getDefaultCatalog() {
        return getProperty("Catalog");
    }

    @Override
    public String getDefaultSchema() {
        return getProperty("Schema");
    }

    /**
     * The columns of a table, from a Discover DBSCHEMA_COLUMNS request to the endpoint (once; then
     * from the cache). Each field of a column's row is also its property "other:" + the field's
     * name in lower case without underscores (IS_MEASURE is "other:ismeasure").
     */
    public ColumnMetadata[] getColumns(String catalog, String schema, String table) throws QueryException {
        String key = "columns:" + catalog + "." + schema + "." + Settings.toLowerCase(table);
        ColumnMetadata[] columns = (ColumnMetadata[]) this.cache.get(key);
        if (columns != null) {
            return columns;
        }
        final List<String> rows = new ArrayList<String>();
        XmlaClient client = new XmlaClient() {
            @Override
            public void onMessage(int requestId, String message) {
                rows.add(message);
            }
        };
        try {
            client.getProperty("URL=" + getProperty("URL"));
            client.executeStatement(XmlaRequest.DISCOVER, "DBSCHEMA_COLUMNS", catalog, "TABLE_NAME=" + table);
        } catch (UncheckedXmlaException e) {
            throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.METADATA, 0, e.getMessage()));
        }
        columns = new ColumnMetadata[rows.size()];
        for (int i = 0; i < columns.length; i++) {
            Hashtable<String, String> fields = new Hashtable<String, String>();
            Vector<String> names = new Vector<String>();
            Vector<String> values = new Vector<String>();
            Settings.splitPairs(rows.get(i), names, values, 1, new String[]{"&", "="}, true);
            for (int j = 0; j < names.size(); j++) {
                String name = Settings.urlDecode(names.get(j));
                fields.put("other:" + name.toLowerCase().replace("_", ""), Settings.urlDecode(values.get(j)));
            }
            int sqlType = JDBCType.valueOf(fields.get("other:typename")).getVendorTypeNumber();
            columns[i] = new ColumnMetadata(i, catalog, schema, table, null, fields.get("other:columnname"), null,
                    sqlType, 0, 0, 0, 0, false, "true".equals(fields.get("other:iskey")), true, true, true, false,
                    false, fields.get("other:typename"), null, fields);
        }
        this.cache.put(key, columns);
        return columns;
    }
}
