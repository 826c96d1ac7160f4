/*
 * Runs a local TCP listener that receives the browser redirect of an OAuth flow, gathers each
 * socket's request text until end of stream, and writes the authorization code, implicit-grant
 * tokens or error fields into the shared OAuthSettings. onDataIn drives the flow: it stores every
 * query parameter, then uses the token parser for version 2.0 with implicit grant and the
 * code/error parser otherwise. It answers with the success page, the final page, or a script that
 * makes the browser request again. The handled flag stops processing after the first successful
 * request.
 */
package LormeVel;

import java.util.Hashtable;
import java.util.Vector;

class LocalRedirectHandler implements TcpDaemonListener {
    /**
     * Daemon created in the constructor with this object as its listener, so its events arrive in
     * the callbacks below.
     */
    private TcpDaemon server = null;

    private OAuthSettings config = null;

    /**
     * Set by start and stop, and cleared by onDataIn when it sends a page that ends the flow or an
     * error; isRunning asks the daemon itself instead.
     */
    private boolean started = false;

    /**
     * Set once a code or token is found; every later GET is then ignored. The final-page path sets
     * it to false.
     */
    private boolean handled = false;

    /**
     * Sent when a code or access token is found; the final body is sent when the request carries
     * "&redirect=1" or "error=".
     */
    private String successBody = "";

    private String finalBody = "";

    /**
     * Text received so far for each socket id; an entry is removed as soon as its request is
     * complete.
     */
    private Hashtable<String, StringBuilder> requestBuffers = new Hashtable<String, StringBuilder>();

    /**
     * Backlog 3, 64 KiB buffers and keep-alive; the configuration string is passed to the daemon
     * as given.
     */
    public LocalRedirectHandler(OAuthSettings config) {
	    super();
	    this.server	= new TcpDaemon(this);
	    this.server.setBacklog(3);
	    this.server.setBufferSize(65536);
	    this.server.setKeepAlive(true);
	    this.server.configure("DetectThreadInterrupt=true");
	    this.config	= config;
    }

    public OAuthSettings getConfig() {
        return this.config;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isStarted() {
        return this.started;
    }

    /**
     * The flag is set before listening; a DriverRuntimeException from the daemon is only logged as
     * a warning and not rethrown, so the flag stays true.
     */
    public void start() {
        this.setStarted(true);
        try {
            this.server.startListening();
        } catch (DriverRuntimeException e) {
            ErrorLog.logWarning(e);
        }
    }

    public void stop() {
        this.setStarted(false);
        try {
            this.server.stopListening();
        } catch (DriverRuntimeException e) {
            ErrorLog.logWarning(e);
        }
    }

    /**
     * Unlike stop, this leaves the started flag unchanged.
     */
    public void close() {
        try {
            this.server.shutdown();
        } catch (DriverRuntimeException e) {

            ErrorLog.logWarning(e);
        }
    }

    public void setPort(int port) {
        this.server.setLocalPort(port);
    }

    public int getPort() {
        return this.server.getLocalPort();
    }

    public void setHost(String host) {
        this.server.setLocalHost(host);
    }

    public String getOptions() {
        return this.server.getConfiguration();
    }

    public boolean isHandled() {
        return this.handled;
    }

    public boolean isRunning() {
        return this.server.isListening();
    }

    public void setBacklog(int backlog) {
        this.server.setBacklog(backlog);
    }

    /**
     * Decrypts the stored string with a key built from k and passes the result to the daemon; any
     * exception is swallowed, and then no license is set.
     */
    public void applyLicense() {
        String p7 = "tG4WDTIdlQUMYxUzpgs4KZHM+9Bl/XYAwMgu69SP9F7k99OzcHPKGxIRmQJBUDgAZorJ0HXoKDmVZjDNeaVDOxDpoUwrHp9ywKGlBbo9ZLz1s68egxxMZwItJHOEftvzTA1qTrQPoIADYI3N6iL5EayldWI7cGYcG5UPSX3wJvPFwgxBvpq2OIoTSnsqEq4d42wn5oH5/GvB9+7yio8zPoWJFRhLC0o8TemoA2LrkempiRAUskWDpDM92WoiynLHfmBxj/hQW7bsyWC+5k3q79vQUGh/5icGLYo/MItzdY/McPQYjRgNJbYp++58Jph9USZ9NWwhczxCDNo8FTcwKUr3BCaFjysJgO1+BUGx1ReB8+v00//GBe4geq5kNwYXdZqKx1zpVAmN+hA9hMyOt5FNvmjPn01Rk0nRWGjN4hf+4HkieIRPoOTgIwsUuT2cxDTgwB+/TiY/9zlsszcDw192OTNB5Pra8jms0AXUwABPcleeJqJb6N0epfco+pexwS3I/pku6Kl97vVNjWmzaByc/LSDSD3jD4Adasq7xHhgFPJSFBsSKpzqXLC6V2rr7uR1o1WByhG9rJplaNmYuQK8DIWAriO7aImXdse7uhirk+a1qvaYV3egWKvXlUO9Zj7s+3jOy3H1Z/Mg4W93hHEl3qrmkBpBZdGhSsZIy4FCKLTPyrYFJKoLAra3BUIL873hBSpZr5jLa2A4L8MIZ4GghbfmjW+Xr/2xnteMQ4KHYcPxP699c8EliT1hBGcGFM+RYe/IGNczLTvoaHG/JEOFjTuAA0S2Qu85vb81iXtvVDVo+4l+0NFWOlO1GCdWY83NpYsbZ/0pAiAPLpxlWvmFHjS9FgbqKtw6kqnKAkqP/QPA8LoeIr87uIKc2+WOh3ZC2tnk2AZJhgjYbYQVUFrD2Qou8LRkBHuFDet8L0grJxehY5cWMB6nU78DFn7ZxFJ7Vr+5fFkRcPGSOc7SahsU98e02rzHgCjSQIWV+eIpN5HSOLJqh+Jv4kNV5UiCnxEC0Num7t4fADRB1emPn0RpdS24J25/IMhn1hqowZoX/4qS1IUPIA/q+v1W7+ZJJrQuXBw0O6dfon4FMFVkIBiN/BoQTjn4rU4KWV5+vjzkjyb8QFDBI+RyvSpzIf1+bOjmNrwD3tsariVTDAp+NvZWiAchhnEpkvTnh1vCKpWmgzsJvkT6+R6eazL/bpohBV3WVbrzXFMIr8iOGSWn25mv8MbUiJjgUsefMzP7/Its4IG7q+PIMjXCKKrq+mOTIEMuM1ICJ52uzOa6dW3C0wmlrcFd1l4TvgrYIrsvgEZo4IqFhDBOav2nTq++nPHe4EvgdBpkcZBY3tuNQzTc2+HIfj+1/YK9eAHk5TeBjF5UfyRQW4tLe4Xj8o2S9U23i9nyMbTQQW+v9YbsgccOGj9+/5B4ZLWLoKrChip0mrBrejmjzAa7BS30iFzliRqZpr7X/FB9a9mfGglfUjLF1CRlZU7KjMcTp6UuRBFTNpENvQFwyHm0ZdMaS+dYn4y1Z2omB5JTxU7KzJEMxsVvriACjEJuLH3tfc2wCFUW5SwSxghM5uxAmCqEoEej7D0wsMS6deoxZ5WFDrI64eX8sG9MB5UJen/OBAVuooAdTM7QJbL2B2U99EHzqZi9+TFARvSjNTEk9eFxz2qOXRj+RPOvmnzAuoskJ1W4qisRTEL+TJNIkYzWQUqRP1DdoaplmBQ30w0ZjszVREol7E54wAC0ffMU0kntczO0G0Ej4yZHiKkDVa374c5O5wZN8oMtThsBy8886UOk+mVw3IupH2O55xf+chnEvIVYdVVR0VYfktXJO0ASsfeWDHMn1EgSl8EK82VIb348CoINAZWmUtSWNMpp0RvbkRamhMCvNwts8p7vPEetm5LeP8UMc5uvm8VYcWfm3zWSp1kC7tFUnXiBCKj8ItwHtcTZO59h18F7f/e1sVQnQlw7fXJWixuZbmpn2Md1XOC+SfiQHRVKiA==";
        byte[] k = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        try {
	        byte[] license = LicenseCipher.decrypt(Settings.toKey(k), p7);
            this.server.setLicense(7, license, "test", "*");
        }
        catch (Exception e) {
        }
    }

    public void setSuccessBody(String successBody) {
        this.successBody = successBody;
    }

    public void setFinalBody(String finalBody) {
        this.finalBody	= finalBody;
    }

    public String canceledParams() {
        return "error=canceled";
    }

    /**
     * Only an auth mode equal to "none", ignoring case, gives false; any other mode gives true.
     */
    public boolean hasAuthentication(){
	    if (Settings.equalsIgnoreCase(this.server.getAuthMode(), "none")) {
	      return false;
	    }
	    return true;
    }

    /**
     * Returns the decoded authorization code, or "" after recording error, error_description and
     * error_uri. The query runs from the first '?' to the next space: "GET /cb?code=abc&state=x
     * HTTP/1.1" gives "code=abc&state=x". With no space after '?', substring throws, and
     * onDataIn's catch handles it.
     */
    private String parseErrorParams(String request) {
	    int i		= request.indexOf('?');
	    if(i>0) {
            boolean isRsBusRedirect = false;
            // With this marker, each decoded value also goes through unescapeRedirect.
            if(request.contains("&rssbus=true")) {
                isRsBusRedirect = true;
            }
            String params = request.substring(request.indexOf('?')+1, request.indexOf(' ',i));
            Vector<String> paramPairs = new Vector<String>();
            Vector<String> values = new Vector<String>();
            try {
                // Parse failures are ignored; the loop uses whatever pairs the vectors hold.
                Settings.splitPairs(params, paramPairs, values, 1, new String[]{"&", "="}, true );
            } catch (QueryException e) {
            }

            for(int j=0; j < paramPairs.size(); j++) {
                String name = paramPairs.get(j);
                String value = values.get(j);
                if (!Settings.isNullOrEmpty(name)) {

                    // If decoding fails, the value keeps its last successful form, either raw or
                    // URL-decoded.
                    try {
                        value = Settings.urlDecode(value);

                        if(isRsBusRedirect) {
                            value = Settings.unescapeRedirect(value);
                        }
                    }
                    catch (Exception e){
                    }

                    // The code parameter returns at once, so error fields after it in the query
                    // are not read.
                    if (this.config.getCodeParameterName().equals(name)) {
                        this.config.setAuthorizationCode(value);
                        return value;
                    }
                    if (name.equals("error")) {
                        this.config.setError(value);
                    }
                    else if (name.equals("error_description")) {
                        this.config.setErrorDescription(value);
                    }
                    else if (name.equals("error_uri")) {
                        this.config.setErrorUri(value);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Copies every parameter with a non-empty value, URL-decoded when possible, into the redirect
     * parameters map; names are not checked.
     */
    private void storeParams(String request) {

        int i				= request.indexOf('?');
        if(i>0) {
            String params	= request.substring(request.indexOf('?')+1, request.indexOf(' ',i));
            Vector<String> paramPairs = new Vector<String>();

            Vector<String> values = new Vector<String>();

            try {
                Settings.splitPairs(params, paramPairs, values, 1, new String[]{"&", "="}, true );
            } catch (QueryException e) {
            }

            for(int j=0; j < paramPairs.size(); j++) {
                String name = paramPairs.get(j);
                String value = values.get(j);
                if (!Settings.isNullOrEmpty(value)) {
                    try {
                        value = Settings.urlDecode(value);
                    }
                    catch (QueryException e){
                    }

                    this.config.getRedirectParameters().put(name,value);
                }
            }
        }

    }

    /**
     * Parses only when the configured version is "2.0"; an unset version falls back to "1.0",
     * which gives "". Returns the access_token value as URL-decoded.
     */
    private String parseAccessToken(String request) {
        String accessToken = "";
	    int i		= request.indexOf('?');
	    String apiVersion = Settings.valueOrDefault(this.config.getVersion(), "1.0");

	    if(apiVersion.equals("2.0")) {
            if(i>0) {

                String str = "&rssbus=true";
                boolean isRsBusRedirect = false;
                if(request.indexOf(str) > -1) {
                    isRsBusRedirect = true;
                }

                String params = request.substring(request.indexOf('?')+1, request.indexOf(' ',i));
                Vector<String> paramPairs = new Vector<String>();
                Vector<String> values = new Vector<String>();
                try {
                    Settings.splitPairs(params, paramPairs, values, 1, new String[]{"&", "="}, true );
                } catch (QueryException e) {
                }

                for(int j=0; j < paramPairs.size(); j++) {
                    String name = paramPairs.get(j);
                    String value = values.get(j);
                    // A parameter that fails decoding is skipped entirely, not stored raw.
                    try {
                        value = Settings.urlDecode(value);
                    }
                    catch (Exception e){

                        continue;
                    }

                    if (name.equals("access_token")) {
                        accessToken = value;

                        // The config gets the unescaped token, while the return value stays the
                        // decoded one; an unescape failure leaves the config token unset.
                        if(isRsBusRedirect){
                            try {
                                this.config.setAccessToken(Settings.unescapeRedirect(value));
                            }
                            catch (Exception e) {
                            }
                        } else {
                            this.config.setAccessToken(value);
                        }
                    }
                    if (name.equals("refresh_token")) {
                        this.config.setRefreshToken(value);

                    }
                    if (name.equals("expires_in")) {
                        try {
                            // A value that does not parse gives -1.
                            int expS = Settings.parseInt(value, -1);
                            this.config.setExpiresIn(expS);
                        }
                        catch (Exception e){
                        }
                    }
                }
            }
        }

        return accessToken;
    }

    /**
     * The empty callbacks here and below mean only onDataIn acts on daemon events.
     */
    @Override
    public void onConnected(String socketId, int port, String address) {

    }

    @Override
    public void onConnectionRequest(String socketId, int port, boolean[] untrusted) {

    }

    /**
     * Buffers chunks per socket and, on end of stream, handles the whole request once, sending
     * exactly one response or nothing.
     */
    @Override
    public void onDataIn(String socketId, byte[] buf, boolean eof) {

	    try {
            // A zero-length chunk returns at once, even with eof set, so a request is only
            // processed when its last chunk carries data.
            if (buf.length <= 0) {
                return;
            }

            String chunk = Settings.decode(buf, "UTF-8" );

            StringBuilder requestBuffer = this.requestBuffers.computeIfAbsent(socketId, id -> new StringBuilder());
            requestBuffer.append(chunk);

            if (eof) {
                //is it a GET?
                String request	= requestBuffer.toString();
                // The buffer is dropped before the checks below, so ignored requests do not build
                // up text.
                this.requestBuffers.remove(socketId);	//clear buffer for next request
                if(!request.startsWith("GET ")){
                    return;
                }

                // The browser's icon request must not use up the single flow.
                if (Settings.contains(request, "favicon.ico", true)) {
                    return;
                }
                if(this.handled) {
                    return;
                }

                String response = "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n";
                String body = "";


                // Runs for every accepted GET, before the flow-specific parser, so the config sees
                // all parameters even on error.
                this.storeParams(request);

                if (Settings.equalsIgnoreCase(this.getConfig().getVersion(), "2.0")
                        && Settings.equalsIgnoreCase(this.getConfig().getGrantType(), "implicit")) {

			/*
			 *	Parse tokens from browser (redirect url) and store into config.
			 */
                    body = this.parseAccessToken(request);

                } else {

			/*
			 *	Parse potential auth errors from browser redirect url and store in config.
			 */
                    body = this.parseErrorParams(request);
                }

                // A non-empty result ends the flow: success page, handled set, started cleared.
                if (!Settings.isNullOrEmpty(body)) {
                    response += "Content-Length: " + this.successBody.length() + "\r\n\r\n";
                    response += this.successBody;
                    this.handled = true;
                    this.server.sendText(socketId, response);
                    this.setStarted(false);
                } else {
                    // "&redirect=1" marks the second request made by the script below; "error="
                    // means the provider reported a failure. handled stays false, so a later
                    // request can still succeed.
                    if (request.contains("&redirect=1") || request.contains("error=")) {
                        response += "Content-Length: " + this.finalBody.length() + "\r\n\r\n";
                        response += this.finalBody;
                        this.handled = false;
                        this.server.sendText(socketId, response);
                        this.setStarted(false);
                    } else {
                        // the browser moves the URL fragment into the query and requests the page again
                        String script = "<script lang='javascript'>var url = window.location.toString();if (url.indexOf(\"#\") > -1) {url = url + \"&redirect=1\";window.location=url.replace(/#/, \"?\");}</script>";
                        response += "Content-Length: " + script.length() + "\r\n\r\n";
                        response += script;
                        // started stays true here, because the flow waits for the script's second
                        // request.
                        this.server.sendText(socketId, response);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception logs, clears started and sends "ERROR:" plus the message as plain text
            // without HTTP headers.
            ErrorLog.logError(e);
            this.setStarted(false);
            this.server.sendText(socketId, "ERROR:" + e.getMessage());
        }
    }

    @Override
    public void onDisconnected(String socketId, int port, String address) {

    }

@Override
public void onError(String socketId, int id, String addr) {

}
@Override
public void onReadyToSend(String socketID) {

}

    @Override
    public void onLog(String level, String message) {

    }

    @Override
    public void onClientCertificate(String socketId, byte[] certificate, String name, String contentType,
           String disposition, boolean[] accept) {

    }

@Override
public void onSslStatus(String socketId, String protocol, String cipher, int[] codes, String[] issuers,
	String[] subjects, String[] statuses) {

}
}
