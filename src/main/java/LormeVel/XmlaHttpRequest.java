package LormeVel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request to a Power BI or XMLA endpoint: its URL, headers and Authorization header.
 */
public class XmlaHttpRequest {
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String authorization;

    public XmlaHttpRequest(String url) {
        this.url = url;
    }

    public String getRequestUrl() {
        return this.url;
    }

    public void setHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public String getAuthorization() {
        return this.authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
