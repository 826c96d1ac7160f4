/*
 * Builds endpoint URLs, connection options and request headers for XML for Analysis requests.
 * resolveCluster makes one JSON request that resolves a cluster host and server name, stores them
 * in the options and on the connection, and then resets the options for the XML requests that
 * follow. addHeaders later reads the azureserver and workspace settings to add routing and
 * authorization headers. A cluster name already cached on the connection skips resolution.
 */
package LormeVel;

public class XmlaEndpoints {
   private static final String[] pbiPrefixes = new String[]{"pbidedicated://", "powerbi://", "http://", "https://"};
   private static final String[] asPrefixes = new String[]{"asazure://", "http://", "https://"};

   public static String buildUrl(String host) {
      if (host == null) {
         return null;
      } else {
         return "https://" + host + "/webapi/xmla";
      }
   }

   /**
    * An empty server does nothing, and each option is set only when the resolver returns a
    * non-empty value.
    */
   public static void addEndpointParams(EndpointResolver resolver, String server, ParamSet options) throws QueryException {
      if (!Settings.isNullOrEmpty(server)) {
         String clusterHost = resolver.resolveClusterHost(server);
         if (!Settings.isNullOrEmpty(clusterHost)) {
            options.set("url", buildUrl(clusterHost));
         }

         String azureServer = resolver.resolveAzureServer(server);
         if (!Settings.isNullOrEmpty(azureServer)) {
            options.set("azureserver", azureServer);
         }

      }
   }

   // Strips a known scheme and any path, then returns the host as an https URL.
   public static String normalizeServer(String server, boolean powerBi) {
      if (Settings.isNullOrEmpty(server)) {
         return server;
      } else {
         String lower = server.toLowerCase();
         // The powerBi flag picks which scheme list is stripped; a scheme not in the chosen list
         // stays in place.
         String[] prefixes = powerBi ? pbiPrefixes : asPrefixes;
         int count = prefixes.length;

         String prefix;
         for(int i = 0; i < count; ++i) {
            prefix = prefixes[i];
            if (lower.startsWith(prefix)) {
               server = server.substring(prefix.length());
               break;
            }
         }

         if (server.indexOf('/') > -1) {
            server = server.substring(0, server.indexOf('/'));
         }

         server = "https://" + server;
         return server;
      }
   }

   public static void addWorkspaceId(String workspaceId, ParamSet options) throws QueryException {
      if (!Settings.isNullOrEmpty(workspaceId)) {
         options.set("_workspaceObjectID", workspaceId);
      }
   }

   public static void resolveCluster(RequestContext client, ParamSet options, String baseUrl, String serverName, boolean publicEndpoint) throws QueryException {
      DataConnection connection = (DataConnection)client.getAttribute("connection");
      if (Settings.isNullOrEmpty(connection.getProperty("_clustername"))) {
         // The JSON body is built by concatenation, with databaseName always null and serverName
         // escaped.
         String postData = "{\"databaseName\":null,";
         if (publicEndpoint) {
            postData = postData + "\"premiumPublicXmlaEndpoint\":true,";
         }

         postData = postData + "\"serverName\":\"" + Settings.escape(serverName, false) + "\"}";
         options.set("usejson", "true");
         options.set("contenttype", "application/json");
         options.set("xpath", "/json");
         options.set("postdata", postData);
         options.set("azureserver", null);
         options.set("url", baseUrl + "/webapi/clusterResolve");
         // Only the first result set is read.
         ParamSet[] results = client.executeRequest(new JsonResultParser(), options);
         String clusterFqdn = results[0].get("clusterfqdn");
         // For a non-public endpoint the cluster is cached on the connection, so later calls skip
         // resolution. A public endpoint keeps it only in the options under _rawFQDN and resolves
         // again on each call.
         if (!publicEndpoint) {
            connection.setProperty("_clustername", clusterFqdn);
         } else {
            options.set("_rawFQDN", clusterFqdn);
         }

         options.set("url", buildUrl(clusterFqdn));
         if (!Settings.isNullOrEmpty(results[0].get("tenantid"))) {
            connection.setProperty("_tenantid", results[0].get("tenantid"));
         }

         String coreServerName = results[0].get("coreservername");
         if (!publicEndpoint) {
            connection.setProperty("_azureserver", coreServerName);
         }

         options.set("azureserver", coreServerName);
         // Switches back to XML mode and clears the options used only for the JSON request.
         options.set("usejson", "false");
         options.set("contenttype", null);
         options.set("xpath", null);
         options.set("postdata", null);
      }
   }

   /**
    * Adds nothing unless an azureserver setting is present. Authorization is built with version
    * "2.0" for GET on the request's URL.
    */
   public static void addHeaders(RequestContext client, XmlaHttpRequest request) throws QueryException {
      if (!Settings.isNullOrEmpty(client.getSetting("azureserver"))) {
         request.setHeader("x-ms-xmlaserver", client.getSetting("azureserver"));
         request.setHeader("x-ms-xmlacaps-negotiation-flags", "0,0,0,0,1");
         request.setHeader("x-ms-round-trip-id", "0");
         request.setHeader("x-ms-xmladedicatedconnection", "0");
         // A fixed registration id keeps requests reproducible when replaying a test file.
         if (!Settings.isNullOrEmpty(client.getSetting("__httptestfile"))) {
            request.setHeader("x-ms-request-registration-id", "fa8dc6eb-0beb-58aa-20b0-ed1c9781ac41");
         } else {
            request.setHeader("x-ms-request-registration-id", Settings.newGuid());
         }

         AuthParameters auth = AuthParameters.fromSettings(client.getAuthSettings());
         auth.setVersion("2.0");
         request.setAuthorization(AuthHeaderBuilder.buildHeader(auth, "GET", request.getRequestUrl()));
         // The workspace header and the continuation header are sent only when a workspace id is
         // set.
         if (!Settings.isNullOrEmpty(client.getSetting("_workspaceObjectID"))) {
            request.setHeader("x-ms-xmlaworkspaceobjectid", client.getSetting("_workspaceObjectID"));
            request.setHeader("x-ms-accepts-continuations", "1");
         }

      }
   }
}
