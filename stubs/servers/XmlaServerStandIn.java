/*
 * STAND-IN for an XMLA endpoint of Power BI / Analysis Services, for tests and tries on this
 * machine. An HTTP server on 127.0.0.1 that holds a small model from a data file
 * (stubs/xmla-model.txt): it answers Discover DBSCHEMA_COLUMNS with a table's columns (all
 * columns without a TABLE_NAME restriction) and Execute with all rows of the first model table
 * that the statement names as 'Table'. It does not evaluate DAX. A statement that names no
 * table, or another request, gets a SOAP fault. PowerBiStandIn answers XMLA with its handle.
 *
 * Start: java stubs/servers/XmlaServerStandIn.java [PORT] [MODEL]  (defaults 8090 and
 * stubs/xmla-model.txt); the endpoint is then http://127.0.0.1:PORT/xmla.
 */
package LormeVel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers from a model loaded once from the data file, on any path of a loopback HTTP server, and
 * asks for no credentials, unlike a Power BI XMLA endpoint, which requires a signed-in identity.
 * Each request is read as flat text, not parsed as SOAP. The reply is built from the loaded tables
 * alone, so it never depends on earlier requests.
 */
public class XmlaServerStandIn {
    private static final Pattern TAG = Pattern.compile("<(RequestType|Statement|TABLE_NAME)>([^<]*)</");
    private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'')+)'");

    private static class Table {
        final String name;
        final List<String[]> columns = new ArrayList<>();
        final List<String[]> rows = new ArrayList<>();

        Table(String name) {
            this.name = name;
        }
    }

    private final List<Table> tables = new ArrayList<>();
    private HttpServer server;

    /** The model in a file, to answer requests with handle. */
    XmlaServerStandIn(Path model) throws IOException {
        Table table = null;
        for (String line : Files.readAllLines(model, StandardCharsets.UTF_8)) {
            if (line.startsWith("table ")) {
                table = new Table(line.substring(6).trim());
                tables.add(table);
            } else if (line.startsWith("column ")) {
                table.columns.add(line.substring(7).split("\\|", -1));
            } else if (line.startsWith("row ")) {
                table.rows.add(line.substring(4).split("\\|", -1));
            }
        }
    }

    /** Starts a stand-in on a port (0 for a free one) with the model in a file. */
    public static XmlaServerStandIn start(int port, Path model) throws IOException {
        XmlaServerStandIn standIn = new XmlaServerStandIn(model);
        standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/xmla";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path model = Path.of(args.length > 1 ? args[1] : "stubs/xmla-model.txt");
        System.out.println("XMLA stand-in at " + start(port, model).url());
    }

    void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String requestType = null;
        String statement = null;
        String tableName = null;
        // Only RequestType, Statement and TABLE_NAME are read. Other DBSCHEMA_COLUMNS
        // restrictions, such as COLUMN_NAME, and all Properties are ignored, whereas an XMLA
        // server filters by each restriction it is given.
        Matcher m = TAG.matcher(body);
        while (m.find()) {
            String value = unescape(m.group(2));
            if (m.group(1).equals("RequestType")) {
                requestType = value;
            } else if (m.group(1).equals("Statement")) {
                statement = value;
            } else {
                tableName = value;
            }
        }
        StringBuilder rows = new StringBuilder();
        if ("DBSCHEMA_COLUMNS".equals(requestType)) {
            for (Table table : tables) {
                if (tableName != null && !table.name.equalsIgnoreCase(tableName)) {
                    continue;
                }
                for (int i = 0; i < table.columns.size(); i++) {
                    String[] column = table.columns.get(i);
                    String kind = column.length > 2 ? column[2] : "";
                    boolean measure = kind.equals("measure");
                    rows.append("<row>").append(field("TABLE_NAME", table.name)).append(field("COLUMN_NAME", column[0]))
                            .append(field("ORDINAL_POSITION", String.valueOf(i + 1))).append(field("TYPE_NAME", column[1]))
                            .append(field("IS_KEY", String.valueOf(kind.equals("key"))))
                            .append(field("IS_MEASURE", String.valueOf(measure)))
                            .append(field("OLAP_TYPE", measure ? "Measure" : "Column"))
                            .append(field("LEVEL_UNIQUE_NAME", measure ? "[" + column[0] + "]"
                                    : "'" + table.name.replace("'", "''") + "'[" + column[0] + "]"))
                            .append("</row>");
                }
            }
        } else if (statement != null && namedTable(statement) != null) {
            Table table = namedTable(statement);
            for (String[] row : table.rows) {
                rows.append("<row>");
                for (int i = 0; i < table.columns.size(); i++) {
                    rows.append(field(encodeName(table.columns.get(i)[0]), i < row.length ? row[i] : ""));
                }
                rows.append("</row>");
            }
        } else {
            respond(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + (statement != null ? "The statement names no table of the model." : "Unsupported request.")
                    + "</faultstring></soap:Fault>");
            return;
        }
        // Discover answers are also wrapped in ExecuteResponse here, while XMLA answers Discover
        // with DiscoverResponse. The rowset also carries no inline XSD schema, which real rowset
        // responses include.
        respond(exchange, 200, "<ExecuteResponse xmlns=\"urn:schemas-microsoft-com:xml-analysis\"><return>"
                + "<root xmlns=\"urn:schemas-microsoft-com:xml-analysis:rowset\">" + rows + "</root></return></ExecuteResponse>");
    }

    private Table namedTable(String statement) {
        Matcher m = QUOTED.matcher(statement);
        while (m.find()) {
            for (Table table : tables) {
                if (table.name.equalsIgnoreCase(m.group(1).replace("''", "'"))) {
                    return table;
                }
            }
        }
        return null;
    }

    private static void respond(HttpExchange exchange, int status, String content) throws IOException {
        byte[] bytes = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + content + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String field(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    /** XML names cannot hold spaces and brackets: such characters become _xHHHH_. */
    private static String encodeName(String name) {
        StringBuilder encoded = new StringBuilder();
        for (char c : name.toCharArray()) {
            encoded.append(Character.isLetterOrDigit(c) || c == '_' ? String.valueOf(c) : String.format("_x%04X_", (int) c));
        }
        return encoded.toString();
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
