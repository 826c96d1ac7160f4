package LormeVel;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A connection to a Power BI / Analysis Services model, made from a connection string
 * ("URL=...;Catalog=...;Schema=..."). Table metadata comes from the XMLA endpoint in its URL
 * property and is kept in its cache.
 */
public class DataConnection implements MetadataHelper, TableOwner {
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final ObjectCache cache = new ObjectCache();

    public DataConnection(String connectionString) {
        for (ConnectionProperty property : MetadataLoader.parseConnectionString(connectionString)) {
            this.properties.put(property.name, property.getValue());
        }
        DriverSettings.current.use(this);
    }

    /**
     * The formatter of date and time literals, with the connection's DateTimeFormat.
     */
    public ValueFormatter getDateFormatter() {
        return new ValueFormatter(getFormatOptions().pattern);
    }

    /**
     * The connection's patterns: its DateTimeFormat ("yyyy-MM-dd HH:mm:ss" when not set),
     * DateFormat and TimeFormat properties.
     */
    public FormatOptions getFormatOptions() {
        FormatOptions options = new FormatOptions();
        options.pattern = Settings.valueOrDefault(getProperty("DateTimeFormat"), options.pattern);
        options.datePattern = getProperty("DateFormat");
        options.timePattern = getProperty("TimeFormat");
        return options;
    }

    public ValueFormatter.Factory getDateTimeFormatters() {
        return new ValueFormatter.Factory(getFormatOptions().pattern);
    }

    public ValueFormatter.Factory getDateFormatters() {
        return new ValueFormatter.Factory("yyyy-MM-dd");
    }

    public ValueFormatter.Factory getTimeFormatters() {
        return new ValueFormatter.Factory("HH:mm:ss");
    }

    /**
     * The session, in the locale of the Locale property (a language tag) or else the default.
     */
    public SessionInfo getSessionInfo() {
        String tag = getProperty("Locale");
        return new SessionInfo(Settings.isNullOrEmpty(tag) ? Locale.getDefault() : Locale.forLanguageTag(tag));
    }

    /**
     * The primary-key columns of a table, from the same metadata as getColumns.
     */
    public ColumnMetadata[] getIndexes(String catalog, String schema, String table, SearchCriteria criteria) throws QueryException {
        List<ColumnMetadata> keys = new ArrayList<ColumnMetadata>();
        for (ColumnMetadata column : getColumns(catalog, schema, table)) {
            if (column.isPrimaryKey()) {
                keys.add(column);
            }
        }
        return keys.toArray(new ColumnMetadata[0]);
    }

    /**
     * Sends an XMLA request to the endpoint in the URL property and gives the rows of the answer,
     * each as its field names (in order) and values. Without a URL, a connection with Power BI
     * settings (OAuthAccessToken, Workspace or Catalog) sends it to the XMLA endpoint of its
     * workspace, which ConnectionSetup resolves, with the headers of XmlaEndpoints.addHeaders.
     */
    List<Map<String, String>> request(int type, String command, String catalog, String restriction) throws QueryException {
        final List<String> rows = new ArrayList<String>();
        XmlaClient client = new XmlaClient() {
            @Override
            public void onMessage(int requestId, String message) {
                rows.add(message);
            }
        };
        try {
            String url = getProperty("URL");
            if (Settings.isNullOrEmpty(url) && !(Settings.isNullOrEmpty(getProperty("OAuthAccessToken"))
                    && Settings.isNullOrEmpty(getProperty("Workspace")) && Settings.isNullOrEmpty(getDefaultCatalog()))) {
                RequestContext context = new RequestContext();
                context.setAttribute("connection", this);
                ConnectionSetup.applyConnectionProperties(context, context.getSettings(), this, true);
                XmlaHttpRequest http = new XmlaHttpRequest(context.getSetting("url"));
                XmlaEndpoints.addHeaders(context, http);
                StringBuilder headers = new StringBuilder();
                for (Map.Entry<String, String> header : http.getHeaders().entrySet()) {
                    headers.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
                }
                client.getProperty("OtherHeaders=" + headers);
                client.getProperty("Authorization=" + Settings.valueOrDefault(http.getAuthorization(), ""));
                url = http.getRequestUrl();
            }
            client.getProperty("URL=" + url);
            client.executeStatement(type, command, catalog, restriction);
        } catch (UncheckedXmlaException e) {
            throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, e.getMessage()));
        }
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (String row : rows) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            Vector<String> names = new Vector<String>();
            Vector<String> values = new Vector<String>();
            Settings.splitPairs(row, names, values, 1, new String[]{"&", "="}, true);
            for (int j = 0; j < names.size(); j++) {
                fields.put(Settings.urlDecode(names.get(j)), Settings.urlDecode(values.get(j)));
            }
            result.add(fields);
        }
        return result;
    }

    public String getProperty(String name) {
        return this.properties.get(name);
    }

    public void setProperty(String name, String value) {
        this.properties.put(name, value);
    }

    /**
     * Refuses a connection without OAuth credentials (an OAuthAccessToken).
     */
    public void validateAccess() throws QueryException {
        if (Settings.isNullOrEmpty(getProperty("oauthaccesstoken"))) {
            throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 196611,
                    "Cannot perform this operation without valid OAuth credentials."));
        }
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
        List<Map<String, String>> rows = request(XmlaRequest.DISCOVER, "DBSCHEMA_COLUMNS", catalog, "TABLE_NAME=" + table);
        columns = new ColumnMetadata[rows.size()];
        for (int i = 0; i < columns.length; i++) {
            Hashtable<String, String> fields = new Hashtable<String, String>();
            for (Map.Entry<String, String> field : rows.get(i).entrySet()) {
                fields.put("other:" + field.getKey().toLowerCase().replace("_", ""), field.getValue());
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
