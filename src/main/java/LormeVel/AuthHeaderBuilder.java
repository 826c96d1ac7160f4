package LormeVel;

/**
 * Builds the Authorization header of a request.
 */
final class AuthHeaderBuilder {
    private AuthHeaderBuilder() {
    }

    /**
     * "Bearer" and the access token (OAuth 2.0), or null without a token. Other OAuth versions
     * sign each request and are not supported.
     */
    public static String buildHeader(AuthParameters auth, String method, String url) throws QueryException {
        if (!"2.0".equals(auth.version)) {
            throw ExceptionFactory.formatError("OAuth version {0} is not supported.", auth.version);
        }
        return Settings.isNullOrEmpty(auth.accessToken) ? null : "Bearer " + auth.accessToken;
    }
}
