package LormeVel;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells which Power BI workspaces the connection's OAuth token can reach: those the service
 * lists for it (asked once).
 */
public class AccessChecker {
    private final RequestContext request;
    private final ParamSet properties;
    private final boolean throwOnError;
    private Set<String> workspaceIds;

    private AccessChecker(RequestContext request, ParamSet properties, boolean throwOnError) {
        this.request = request;
        this.properties = properties;
        this.throwOnError = throwOnError;
    }

    /**
     * A checker for the connection of the request; when throwOnError is not set, a failed
     * request to the service means no access rather than an error.
     */
    public static AccessChecker create(RequestContext request, ParamSet properties, boolean throwOnError) {
        return new AccessChecker(request, properties, throwOnError);
    }

    public boolean canAccess(String workspaceId) throws QueryException {
        if (this.workspaceIds == null) {
            this.workspaceIds = new HashSet<String>();
            DataConnection connection = (DataConnection) this.request.getAttribute("connection");
            ParamSet params = this.request.createParams();
            Settings.copyParams(this.properties, params, false);
            params.set("xpath", "/json");
            params.set("method", "GET");
            params.set("authentication", "Bearer " + connection.getProperty("oauthaccesstoken"));
            params.set("azureserver", null);
            params.set("url", PowerBIAuthProvider.resolveApiUrl(connection.getProperty("AzureEnvironment"),
                    connection.getProperty("PowerBIEnvironment")) + "/powerbi/databases/v201606/workspaces");
            try {
                for (ParamSet workspace : this.request.executeRequest(new JsonResultParser(), params)) {
                    this.workspaceIds.add(workspace.get("id"));
                }
            } catch (QueryException e) {
                if (this.throwOnError) {
                    this.workspaceIds = null;
                    throw e;
                }
            }
        }
        return this.workspaceIds.contains(workspaceId);
    }
}
