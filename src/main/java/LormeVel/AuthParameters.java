package LormeVel;

/**
 * What an Authorization header is made of: the OAuth access token and the OAuth version.
 */
public class AuthParameters {
    final String accessToken;
    String version = "2.0";

    private AuthParameters(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The parameters in auth settings: their "oauthaccesstoken".
     */
    public static AuthParameters fromSettings(ParamSet settings) {
        return new AuthParameters(settings.get("oauthaccesstoken"));
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
