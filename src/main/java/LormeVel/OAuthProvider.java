package LormeVel;

/**
 * A service's OAuth sign-in: its endpoints and client, and the request that signs in.
 */
public abstract class OAuthProvider {
    /**
     * The sign-in request: the authorization and token URLs and the client id.
     */
    public ParamSet buildRequest(RequestContext message) throws ProviderException {
        ParamSet request = message.createParams();
        request.set("oauthauthorizationurl", getAuthUrl());
        request.set("oauthaccesstokenurl", getTokenUrl());
        request.set("oauthclientid", getClientId());
        return request;
    }

    /**
     * Whether the connection signs in as an Azure service principal (AuthScheme
     * AzureServicePrincipal) rather than as a user.
     */
    public boolean isServicePrincipal(DataConnection setup) {
        return Settings.equalsIgnoreCase(setup.getProperty("authscheme"), "AzureServicePrincipal");
    }

    public abstract String getApiUrl();

    public abstract String getAuthUrl();

    public abstract String getTokenUrl();

    public abstract String getClientId();
}
