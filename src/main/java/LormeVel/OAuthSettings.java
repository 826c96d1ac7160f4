/*
 * Holds the state of one OAuth sign-in. Version and grant type are set before the redirect; the
 * code, tokens, expiry and error fields are filled from it. Every string starts as "" so that
 * reads before the redirect do not yield null.
 */
package LormeVel;

import java.util.Hashtable;

/**
 * The OAuth values of a sign-in: what the redirect listener needs to read (the code parameter
 * name, version and grant type) and what it stores from the redirect.
 */
public class OAuthSettings {
    /**
     * This is fixed at "code" and has no setter.
     */
    private final String codeParameterName = "code";
    private String version = "1.0";
    private String grantType = "code";
    private String authorizationCode = "";
    private String accessToken = "";
    private String refreshToken = "";
    /**
     * -1 stands for no expiry received yet. The value is whatever the setter last stored.
     */
    private int expiresIn = -1;
    /**
     * The error, errorDescription and errorUri fields stay "" unless the redirect reports a
     * failure through their setters.
     */
    private String error = "";
    private String errorDescription = "";
    private String errorUri = "";
    /**
     * The live table is returned to callers, who fill it directly. As a Hashtable, it rejects null
     * keys and null values.
     */
    private final Hashtable<String, String> redirectParameters = new Hashtable<String, String>();

    public String getCodeParameterName() {
        return this.codeParameterName;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getGrantType() {
        return this.grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getAuthorizationCode() {
        return this.authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpiresIn() {
        return this.expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return this.errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorUri() {
        return this.errorUri;
    }

    public void setErrorUri(String errorUri) {
        this.errorUri = errorUri;
    }

    public Hashtable<String, String> getRedirectParameters() {
        return this.redirectParameters;
    }
}
