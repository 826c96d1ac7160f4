package LormeVel;

public class PowerBIAuthProvider extends OAuthProvider {
	
	private String azureEnvironment = "GLOBAL";
	private String powerBiEnvironment = "NONE";
	
	private static final String [] defaultScopes = new String [] { "/powerbi/api/Workspace.Read.All", "/powerbi/api/Dataset.Read.All" };

	@Override
	public OAuthRequest buildRequest(RequestMessage message) throws ProviderException {

		OAuthRequest request = super.buildRequest(message);

		ConnectionSettings setup = (ConnectionSettings)message.getAttribute("connection");
		azureEnvironment = Settings.defaultIfEmpty(setup.get("AzureEnvironment"), "GLOBAL");
		powerBiEnvironment = Settings.defaultIfEmpty(setup.get("PowerBIEnvironment"), "NONE");
		
		String scope = setup.get("Scope");
		boolean hasScope = ! Settings.isNullOrEmpty(scope) && ! Settings.equalsIgnoreCase(scope, "offline_access https://analysis.windows.net/powerbi/api/Workspace.Read.All " +
				"https://analysis.windows.net/powerbi/api/Dataset.Read.All");
		if (! hasScope)
			scope = getDefaultScope();
		if ((isServicePrincipal(setup) || Settings.equalsIgnoreCase(setup.get("authscheme"), "AzureServicePrincipalCert")) && ! hasScope)
			scope = getScope(true);

		request.setProperty("encodingsensitivepostdata", "true");
		request.setProperty("encodingsensitiveattributes", "true");
		request.setProperty("sensitiveurlparams", "username,password,client_id");
		request.setProperty("sensitiveresponseattributes", "access_token,refresh_token,id_token");

		ConnectionSetup.applyConnectionProperties(message, request, setup, false);
		
		// Azure environment
		if (Settings.equalsIgnoreCase(azureEnvironment, "USGOVTHIGH"))
			request.setProperty("AzureEnvironment", "USGOVT");
		request.setProperty("useCDataCallback", "true");
		request.setProperty("scope", scope);
		request.setProperty("oauthendpointversion", "2.0");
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

		if (serviceToService)
			return scope + "/powerbi/api/.default";
		else {
			
			StringBuilder scopeBuilder = new StringBuilder("offline_access ");
			for (String scopeName : defaultScopes) {
				
				scopeBuilder.append(scope);
				scopeBuilder.append(scopeName);
				scopeBuilder.append(" ");
			}
			return Settings.trim(scopeBuilder.toString());
		}
	}

	@Override
	public String getApiUrl() {
		
		return resolveApiUrl(azureEnvironment, powerBiEnvironment);
	}
	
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
