/*
 * Fills a request's property set from a data connection. applyBasicProperties copies the user,
 * password, extra properties, auth scheme and catalog. applyConnectionProperties builds on it and,
 * when an OAuth access token is present, resolves workspaces that have a capacity through a
 * workspaces REST endpoint, then records each matching workspace's server and endpoint.
 * checkCatalogAccess later checks a catalog against those workspaces and falls back to the
 * connection's own validation.
 */
package LormeVel;

public class ConnectionSetup {
    public static void applyBasicProperties(RequestContext request, ParamSet properties, DataConnection connection) throws QueryException {
        MetadataLoader.applyDefaults(properties, connection);
        // Only non-empty connection values overwrite the defaults applied above; the
        // ExtraProperties value is stored under the key properties.
        if (!Settings.isNullOrEmpty(connection.getProperty("user")))
            properties.set("user", connection.getProperty("user"));
        if (!Settings.isNullOrEmpty(connection.getProperty("password")))
            properties.set("password", connection.getProperty("password"));
        if (!Settings.isNullOrEmpty(connection.getProperty("ExtraProperties")))
            properties.set("properties", connection.getProperty("ExtraProperties"));
        if (!Settings.isNullOrEmpty(connection.getProperty("authscheme")))
            properties.set("authscheme", connection.getProperty("authscheme"));
        if (!Settings.isNullOrEmpty(connection.getProperty("catalog")))
            properties.set("catalog", connection.getProperty("catalog"));
        // ConnectionOptions.apply runs last, so it sees the values copied above.
        ConnectionOptions.apply(properties, connection);
    }

    public static void applyConnectionProperties(RequestContext request, ParamSet properties, DataConnection connection, boolean throwOnMissingOauth) throws QueryException {
        applyBasicProperties(request, properties, connection);
        MetadataLoader.applyDefaults(properties, connection);
        // Workspace resolution runs only with an access token and a grant type other than REFRESH.
        // Without a token, or under REFRESH, the method throws when throwOnMissingOauth is set.
        if (!Settings.isNullOrEmpty(connection.getProperty("oauthaccesstoken")) && !Settings.equalsIgnoreCase(properties.get("granttype"), "REFRESH")) {
            resolvePremiumWorkspace(request, properties, connection);
            XmlaWorkspaces workspaces = XmlaWorkspaces.from(connection);
            for (String key : workspaces.getNames()) {
                // With no catalog set, every known workspace is processed; otherwise only the
                // names that Settings.matches pairs with the catalog.
                if (Settings.isNullOrEmpty(properties.get("catalog")) || Settings.matches(properties.get("catalog"), key, true)) {
                    XmlaWorkspaces.Workspace workspace = workspaces.getWorkspace(key);
                    // A workspace that has an endpoint reuses its stored FQDN and server.
                    // Otherwise the cluster is resolved into properties, and the _rawFQDN and
                    // azureserver values are copied onto the workspace.
                    if (workspace.hasEndpoint()) {
                        applyDatasetEndpoint(workspace, properties);
                    } else {
                        XmlaEndpoints.resolveCluster(request, properties, workspace.getServer(), workspace.getCapacityObjectId(), true);
                        workspace.setRawFqdn(properties.get("_rawFQDN"));
                        workspace.setAzureServer(properties.get("azureserver"));
                    }
                }
            }
        } else if (throwOnMissingOauth) {
            throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 196611,
                    "Cannot perform this operation without valid OAuth credentials."));
        }
        if (!Settings.isNullOrEmpty(connection.getProperty("catalog"))) {
            // A catalog must contain an underscore: Sales_Q1 passes and Sales throws.
            if (!connection.getProperty("catalog").contains("_"))
                throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 327683,
                        "Invalid Catalog provided. A combined workspace and dataset name is required: MyWorkspace_MyDataset"));
            properties.set("catalog", connection.getProperty("catalog"));
        }
        if (Settings.toBoolean(properties.get("IsCDataApp"), false))
            properties.set("UseCDataCallback", "true");
        PropertyDefaults.apply(connection, properties, ClientDefaults.primary, ClientDefaults.secondary);
        // AzureEnvironment is always rewritten with its normalized form, even when the connection
        // leaves it unset.
        properties.set("AzureEnvironment", AzureEnvironments.normalize(connection.getProperty("AzureEnvironment")));
    }

    private static void resolvePremiumWorkspace(RequestContext request, ParamSet properties, DataConnection connection) throws QueryException {
        XmlaWorkspaces workspaces = XmlaWorkspaces.from(connection);
        // Without pending workspaces no request is sent.
        if (!workspaces.hasPending())
            return;
        ParamSet params = request.createParams();
        // The request settings go on a separate ParamSet, so the method, url and bearer header set
        // below do not land in properties.
        Settings.copyParams(properties, params, false);
        params.set("usejson", "true");
        params.set("contenttype", "application/json");
        params.set("xpath", "/json");
        params.set("method", "GET");
        params.set("authentication", "Bearer " + connection.getProperty("oauthaccesstoken"));
        params.set("azureserver", null);
        String powerbiApiUrl = PowerBIAuthProvider.resolveApiUrl(connection.getProperty("AzureEnvironment"), connection.getProperty("PowerBIEnvironment"));
        params.set("url", powerbiApiUrl + "/powerbi/databases/v201606/workspaces");
        ParamSet[] responses = request.executeRequest(new JsonResultParser(), params);
        // An empty response and a run that leaves workspaces pending both end in the same error.
        if (responses.length == 0)
            throw ExceptionFactory.formatError("No Premium workspaces found.", new Object[0]);
        for (ParamSet response : responses) {
            String capacityUri = response.get("capacityuri");
            String name = response.get("name");
            if (!Settings.isNullOrEmpty(name))
                if (workspaces.isAllowed(name))
                    if (Settings.isNullOrEmpty(capacityUri)) {
                        if (workspaces.isFiltered())
                            throw ExceptionFactory.formatError("The workspace {0} is not Premium and cannot be used.", new Object[]{response.get("name")});
                    } else {
                        // Workspaces with a capacity URI are registered by name and id, with the
                        // server normalized from that URI.
                        XmlaWorkspaces.Workspace workspace = workspaces.add(name, response.get("id"));
                        workspace.setServer(XmlaEndpoints.normalizeServer(capacityUri, true));
                        workspace.setCapacityObjectId(response.get("capacityObjectId"));
                    }
        }
        if (workspaces.hasPending())
            throw ExceptionFactory.formatError("No Premium workspaces found.", new Object[0]);
    }

    private static void applyDatasetEndpoint(XmlaWorkspaces.Workspace workspace, ParamSet properties) throws QueryException {
        String url = workspace.getRawFqdn();
        // Each value is applied only when stored, so empty ones leave earlier settings in place.
        if (!Settings.isNullOrEmpty(url))
            properties.set("url", XmlaEndpoints.buildUrl(url));
        String server = workspace.getAzureServer();
        if (!Settings.isNullOrEmpty(server))
            properties.set("azureserver", server);
    }

    public static void checkCatalogAccess(RequestContext request, ParamSet properties, String catalog) throws QueryException {
        if (Settings.isNullOrEmpty(catalog))
            return;
        DataConnection connection = (DataConnection) request.getAttribute("connection");
        XmlaWorkspaces workspaces = XmlaWorkspaces.from(connection);
        AccessChecker auth = AccessChecker.create(request, properties, false);
        // The first workspace that matches the catalog and whose object id the checker accepts
        // ends the check successfully.
        for (String key : workspaces.getNames()) {
            if (!Settings.matches(catalog, key, true))
                continue;
            XmlaWorkspaces.Workspace workspace = workspaces.getWorkspace(key);
            if (auth.canAccess(workspace.getObjectId()))
                return;
        }
        try {
            // With no such workspace, the connection's own validation decides; any exception it
            // throws is wrapped by ExceptionFactory and rethrown.
            connection.validateAccess();
            return;
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex);
        }
    }
}
