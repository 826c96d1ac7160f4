/*
 * Configures OAuth requests for Power BI, choosing the scope and API host from the Azure and Power
 * BI cloud settings of the connection. buildRequest copies both environment settings into the
 * fields that getScope and getApiUrl read, so getApiUrl gives a non-global host only after a
 * request has been built. A Power BI environment other than NONE or empty takes precedence over
 * the Azure one, both for the scope host and for the API URL.
 */
package LormeVel;

public class PowerBIAuthProvider extends OAuthProvider {
	
	/**
	 * Overwritten on each buildRequest; until then getApiUrl resolves to the global host.
	 */
	private String azureEnvironment = "GLOBAL";
	private String powerBiEnvironment = "NONE";
	
	/**
	 * Each entry is appended to the environment's resource host to form the delegated scope.
	 */
	private static final String [] defaultScopes = new String [] { "/powerbi/api/Workspace.Read.All", "/powerbi/api/Dataset.Read.All" };

	@Override
	public ParamSet buildRequest(RequestContext message) throws ProviderException {

		ParamSet request = super.buildRequest(message);

		DataConnection setup = (DataConnection)message.getAttribute("connection");
		azureEnvironment = Settings.valueOrDefault(setup.getProperty("AzureEnvironment"), "GLOBAL");
		powerBiEnvironment = Settings.valueOrDefault(setup.getProperty("PowerBIEnvironment"), "NONE");
		
		String scope = setup.getProperty("Scope");
		// A scope equal to the stock global delegated scope counts as not set, so it is rebuilt
		// for the configured cloud instead of pointing at the global host.
		boolean hasScope = ! Settings.isNullOrEmpty(scope) && ! Settings.equalsIgnoreCase(scope, "offline_access https://analysis.windows.net/powerbi/api/Workspace.Read.All " +
				"https://analysis.windows.net/powerbi/api/Dataset.Read.All");
		if (! hasScope)
			scope = getDefaultScope();
		// Service principal logins without an explicit scope use the resource's .default scope,
		// replacing the delegated default chosen just above.
		if ((isServicePrincipal(setup) || Settings.equalsIgnoreCase(setup.getProperty("authscheme"), "AzureServicePrincipalCert")) && ! hasScope)
			scope = getScope(true);

		request.set("encodingsensitivepostdata", "true");
		request.set("encodingsensitiveattributes", "true");
		request.set("sensitiveurlparams", "username,password,client_id");
		request.set("sensitiveresponseattributes", "access_token,refresh_token,id_token");

		// The values set after this call are written last; a USGOVTHIGH Azure cloud is sent as
		// USGOVT.
		ConnectionSetup.applyConnectionProperties(message, request, setup, false);
		
		// Azure environment
		if (Settings.equalsIgnoreCase(azureEnvironment, "USGOVTHIGH"))
			request.set("AzureEnvironment", "USGOVT");
		request.set("useCDataCallback", "true");
		request.set("scope", scope);
		request.set("oauthendpointversion", "2.0");
		return request;
	}

	private String getDefaultScope() {
		
		return getScope(false);
	}

	private String getScope(boolean serviceToService) {

		String selectedEnvironment = azureEnvironment;
		if (! Settings.equalsIgnoreCase(powerBiEnvironment, "NONE") && ! Settings.isNullOrEmpty(powerBiEnvironment))
			selectedEnvironment = powerBiEnvironment;

		String scope = "https://analysis.windows.net";
		if (Settings.equalsIgnoreCase(selectedEnvironment, "USGOVT"))
			scope = "https://analysis.usgovcloudapi.net";
		else if (Settings.equalsIgnoreCase(selectedEnvironment, "CHINA"))
			scope = "https://analysis.chinacloudapi.cn";
		else if (Settings.equalsIgnoreCase(selectedEnvironment, "USGOVTHIGH"))
			scope = "https://high.analysis.usgovcloudapi.net";
		else if (Settings.equalsIgnoreCase(selectedEnvironment, "USGOVTDOD"))
			scope = "https://mil.analysis.usgovcloudapi.net";

		// For CHINA, service-to-service gives the China analysis host followed by
		// /powerbi/api/.default; otherwise the result is offline_access followed by that host
		// joined to each default scope, separated by spaces.
		if (serviceToService)
			return scope + "/powerbi/api/.default";
		else {
			
			StringBuilder scopeBuilder = new StringBuilder("offline_access ");
			for (String scopeName : defaultScopes) {
				
				scopeBuilder.append(scope);
				scopeBuilder.append(scopeName);
				scopeBuilder.append(" ");
			}
			// Trim removes the space left after the last scope.
			return Settings.trim(scopeBuilder.toString());
		}
	}

	@Override
	public String getApiUrl() {
		
		return resolveApiUrl(azureEnvironment, powerBiEnvironment);
	}
	
	/**
	 * Static, so the URL can be resolved from settings without a provider instance; GLOBAL or any
	 * unknown value falls back to the commercial host. For example, Azure USGOVT with Power BI
	 * NONE picks the US government host, while Azure GLOBAL with Power BI CHINA picks the China
	 * host.
	 */
	public static String resolveApiUrl(String azureEnvironment, String powerBiEnvironment) {
		
		String selectedEnvironment = azureEnvironment;
		if (! Settings.equalsIgnoreCase(powerBiEnvironment, "NONE") && ! Settings.isNullOrEmpty(powerBiEnvironment))
			selectedEnvironment = powerBiEnvironment;
		if (Settings.equalsIgnoreCase(selectedEnvironment, "USGOVT"))
			return "https://api.powerbigov.us";
		else if (Settings.equalsIgnoreCase(selectedEnvironment, "CHINA"))
			return "https://api.powerbi.cn";
		else if (Settings.equalsIgnoreCase(selectedEnvironment, "USGOVTHIGH"))
			return "https://api.high.powerbigov.us";
		else if (Settings.equalsIgnoreCase(selectedEnvironment, "USGOVTDOD") )
			return "https://api.mil.powerbigov.us";
		
		return "https://api.powerbi.com";
	}

	@Override
	public String getAuthUrl() {
		
		return OAuthEndpoints.AUTH_ENDPOINT;
	}

	@Override
	public String getTokenUrl() {
		
		return OAuthEndpoints.TOKEN_ENDPOINT;
	}

	@Override
	public String getClientId() {
		
		return "YOUR_CLIENT_ID";
	}
}
