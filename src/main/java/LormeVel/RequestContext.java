package LormeVel;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The context of an operation: its attributes (such as "connection"), its input parameters, and
 * the rows it outputs (setOutput fills the current row, addRow adds it). It also sends the HTTP
 * requests of connection setup: executeRequest sends the request that a ParamSet describes
 * (url, method, postdata, contenttype, timeout in seconds, and the authentication header, else a
 * bearer header of the OAuth access token) and reads the JSON
 * answer at its xpath into rows; while it runs, those params are the settings getSetting reads.
 */
public class RequestContext {
    private ParamSet settings = new ParamSet();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final Map<String, String> parameters = new HashMap<String, String>();
    private Map<String, String> output = new LinkedHashMap<String, String>();
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    public Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    public String getParameter(String name) {
        return this.parameters.get(name);
    }

    public void setParameter(String name, String value) {
        this.parameters.put(name, value);
    }

    public void setOutput(String name, String value) {
        this.output.put(name, value);
    }

    public void addRow() {
        this.rows.add(this.output);
        this.output = new LinkedHashMap<String, String>();
    }

    public List<Map<String, String>> getRows() {
        return this.rows;
    }

    public ParamSet createParams() {
        return new ParamSet();
    }

    public ParamSet getSettings() {
        return this.settings;
    }

    public String getSetting(String name) {
        return this.settings.get(name);
    }

    /**
     * The settings of the Authorization header: the OAuth access token of the settings, else of
     * the connection.
     */
    public ParamSet getAuthSettings() {
        ParamSet auth = new ParamSet();
        String token = this.settings.get("oauthaccesstoken");
        if (Settings.isNullOrEmpty(token) && getAttribute("connection") instanceof DataConnection) {
            token = ((DataConnection) getAttribute("connection")).getProperty("oauthaccesstoken");
        }
        auth.set("oauthaccesstoken", token);
        return auth;
    }

    public ParamSet[] executeRequest(JsonResultParser parser, ParamSet params) throws QueryException {
        ParamSet saved = this.settings;
        this.settings = params;
        try {
            XmlaHttpRequest request = new XmlaHttpRequest(params.get("url"));
            XmlaEndpoints.addHeaders(this, request);
            String body = params.get("postdata");
            String method = Settings.valueOrDefault(params.get("method"), body == null ? "GET" : "POST");
            if (request.getAuthorization() == null) {
                request.setAuthorization(Settings.valueOrDefault(params.get("authentication"),
                        AuthHeaderBuilder.buildHeader(AuthParameters.fromSettings(getAuthSettings()), method, request.getRequestUrl())));
            }
            HttpRequest.Builder http = HttpRequest.newBuilder(URI.create(request.getRequestUrl()))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                http.header(header.getKey(), header.getValue());
            }
            if (request.getAuthorization() != null) {
                http.header("Authorization", request.getAuthorization());
            }
            if (params.get("contenttype") != null) {
                http.header("Content-Type", params.get("contenttype"));
            }
            int timeout = Settings.parseInt(params.get("timeout"), 0);
            if (timeout > 0) {
                http.timeout(Duration.ofSeconds(timeout));
            }
            HttpResponse<String> response = HttpClient.newHttpClient().send(http.build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() / 100 != 2) {
                throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, response.statusCode(),
                        "HTTP " + response.statusCode() + " from " + request.getRequestUrl() + ": " + response.body()));
            }
            return parser.parse(response.body(), params.get("xpath"));
        } catch (IOException e) {
            throw ExceptionFactory.wrap(e, ErrorCategory.DATA_SOURCE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw ExceptionFactory.wrap(e, ErrorCategory.DATA_SOURCE);
        } finally {
            this.settings = saved;
        }
    }
}
