package LormeVel;

/**
 * The Azure AD (Microsoft identity platform) OAuth 2.0 endpoints.
 */
final class OAuthEndpoints {
    public static final String AUTH_ENDPOINT = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";
    public static final String TOKEN_ENDPOINT = "https://login.microsoftonline.com/common/oauth2/v2.0/token";

    private OAuthEndpoints() {
    }
}
