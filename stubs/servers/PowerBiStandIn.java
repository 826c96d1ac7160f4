/*
 * STAND-IN for the Power BI service (its REST API), for tests and tries on this machine. An
 * HTTPS server on 127.0.0.1 (port 443 by default) with the workspaces and capacities of a data
 * file (stubs/powerbi-model.txt). It answers GET /powerbi/databases/v201606/workspaces with the
 * workspaces (Premium ones with their capacity) and POST /webapi/clusterResolve with the cluster
 * of the capacity named by the posted serverName. Both want a Bearer Authorization header.
 * It answers XMLA at POST /webapi/xmla, on the cluster host it resolves, as XmlaServerStandIn does
 * with the model of a file (stubs/xmla-model.txt); such a request also wants the x-ms-xmlaserver
 * header (the core server name that clusterResolve gives).
 * Its key and certificate come from a keystore that `mvn test` makes with keytool
 * (target/powerbi-stand-in.p12, password changeit, naming the hosts of stubs/powerbi-hosts).
 *
 * The code keeps its https host names; a JVM reaches the stand-in through
 * -Djdk.net.hosts.file=stubs/powerbi-hosts -Djavax.net.ssl.trustStore=target/powerbi-stand-in.p12
 * -Djavax.net.ssl.trustStorePassword=changeit (the tests set these in Surefire's argLine).
 *
 * Start (as root, for port 443), after mvn -B -ntp test-compile:
 * java -cp target/test-classes LormeVel.PowerBiStandIn [PORT] [KEYSTORE] [DATA] [XMLA MODEL]
 */
package LormeVel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PowerBiStandIn {
    private static final Pattern SERVER_NAME = Pattern.compile("\"serverName\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final List<String[]> workspaces = new ArrayList<>();
    private final List<String[]> capacities = new ArrayList<>();
    private final XmlaServerStandIn xmla;
    private final HttpsServer server;

    private PowerBiStandIn(int port, Path keystore, Path data, Path xmlaModel) throws Exception {
        xmla = new XmlaServerStandIn(xmlaModel);
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.startsWith("workspace ")) {
                workspaces.add(line.substring(10).split("\\|", -1));
            } else if (line.startsWith("capacity ")) {
                capacities.add(line.substring(9).split("\\|", -1));
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    public static PowerBiStandIn start(int port, Path keystore, Path data, Path xmlaModel) throws Exception {
        PowerBiStandIn standIn = new PowerBiStandIn(port, keystore, data, xmlaModel);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port, Path.of(args.length > 1 ? args[1] : "target/powerbi-stand-in.p12"),
                Path.of(args.length > 2 ? args[2] : "stubs/powerbi-model.txt"),
                Path.of(args.length > 3 ? args[3] : "stubs/xmla-model.txt"));
        System.out.println("Power BI stand-in on https://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7) {
            respond(exchange, 401, "{\"error\":{\"code\":\"TokenNotProvided\"}}");
            return;
        }
        if (path.equals("/webapi/xmla") && isClusterHost(exchange.getRequestHeaders().getFirst("Host"))) {
            if (exchange.getRequestHeaders().getFirst("x-ms-xmlaserver") == null) {
                respond(exchange, 400, "{\"error\":{\"code\":\"XmlaServerNotProvided\"}}");
            } else {
                xmla.handle(exchange);
            }
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("GET") && path.equals("/powerbi/databases/v201606/workspaces")) {
            StringBuilder json = new StringBuilder("[");
            for (String[] w : workspaces) {
                json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(w[1]).append("\",\"name\":\"").append(w[0]).append('"');
                if (!w[2].isEmpty()) {
                    json.append(",\"capacityUri\":\"").append(w[2]).append("\",\"capacityObjectId\":\"").append(w[3]).append('"');
                }
                json.append('}');
            }
            respond(exchange, 200, json.append(']').toString());
        } else if (exchange.getRequestMethod().equals("POST") && path.equals("/webapi/clusterResolve")) {
            Matcher m = SERVER_NAME.matcher(body);
            String serverName = m.find() ? m.group(1) : "";
            for (String[] c : capacities) {
                if (c[0].equals(serverName)) {
                    respond(exchange, 200, "{\"clusterFQDN\":\"" + c[1] + "\",\"coreServerName\":\"" + c[2]
                            + "\",\"tenantId\":\"" + c[3] + "\"}");
                    return;
                }
            }
            respond(exchange, 404, "{\"error\":{\"code\":\"CapacityNotFound\",\"serverName\":\"" + serverName + "\"}}");
        } else {
            respond(exchange, 404, "{\"error\":{\"code\":\"NotFound\"}}");
        }
    }

    private boolean isClusterHost(String host) {
        for (String[] c : capacities) {
            if (c[1].equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
