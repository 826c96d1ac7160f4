/*
 * Runs connection setup against a service started on port 443 from the model files. It checks that
 * the workspace lookup fills url, azureserver, catalog and AzureEnvironment, that catalog access
 * passes with a token and fails without one, and that a select runs end to end. It also checks the
 * refusals for a non-Premium workspace and for missing settings, and the OAuth scope and API url
 * chosen for each environment and auth scheme. All tests share the service, which stops after the
 * last of them.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Types;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectionSetupTest {
    private static PowerBiStandIn service;

    @BeforeAll
    static void startService() throws Exception {
        service = PowerBiStandIn.start(443, Path.of("target/powerbi-stand-in.p12"), Path.of("stubs/powerbi-model.txt"),
                Path.of("stubs/xmla-model.txt"));
    }

    @AfterAll
    static void stopService() {
        service.stop();
    }

    /**
     * Places the connection under the "connection" attribute of a new RequestContext, the form
     * that applyConnectionProperties and AccessChecker.create receive.
     */
    private static RequestContext request(DataConnection connection) {
        RequestContext request = new RequestContext();
        request.setAttribute("connection", connection);
        return request;
    }

    /**
     * Runs applyConnectionProperties on an empty ParamSet, expects a QueryException and returns
     * its info.code; the flag is passed on as throwOnMissingOauth.
     */
    private static int refusalCode(DataConnection connection, boolean throwOnMissingOauth) {
        return assertThrows(QueryException.class, () -> ConnectionSetup.applyConnectionProperties(request(connection),
                new ParamSet(), connection, throwOnMissingOauth)).info.code;
    }

    @Test
    void resolvesThePremiumWorkspaceOfTheFilter() throws Exception {
        DataConnection connection = new DataConnection("OAuthAccessToken=token;Workspace=Sales;Catalog=Sales_Model");
        RequestContext request = request(connection);
        ParamSet properties = new ParamSet();
        ConnectionSetup.applyConnectionProperties(request, properties, connection, true);

        // The lookup result is read back through XmlaWorkspaces.from(connection), so setup must
        // leave it reachable from the connection.
        XmlaWorkspaces.Workspace sales = XmlaWorkspaces.from(connection).getWorkspace("Sales");
        assertEquals("0a1b2c3d-0000-4000-8000-000000000001", sales.getObjectId());
        assertEquals("https://wabi-west-europe-c-primary-redirect.analysis.windows.net/webapi/xmla", properties.get("url"));
        assertEquals("pbidedicated://cap-sales.core", properties.get("azureserver"));
        assertEquals("pbidedicated://cap-sales.core", sales.getAzureServer());
        // A workspace name that is not in the lookup still records _workspaceName but gets no url.
        ParamSet unknown = new ParamSet();
        XmlaWorkspaces.from(connection).addParameters("Finance", unknown);
        assertEquals("Finance", unknown.get("_workspaceName"));
        assertNull(unknown.get("url"));
        assertEquals("Sales_Model", properties.get("catalog"));
        assertEquals("GLOBAL", properties.get("AzureEnvironment"));

        ConnectionSetup.checkCatalogAccess(request, properties, "Sales_Model");
        ConnectionSetup.checkCatalogAccess(request, properties, "Other_Model");
        // Without OAuthAccessToken the catalog check throws code 196611.
        DataConnection anonymous = new DataConnection("Catalog=Other_Model");
        assertEquals(196611, assertThrows(QueryException.class,
                () -> ConnectionSetup.checkCatalogAccess(request(anonymous), new ParamSet(), "Other_Model")).info.code);
        // With AzureEnvironment=CHINA, canAccess throws. A second call throws again, so a failed
        // lookup is not kept as an allowed one.
        AccessChecker unreachable = AccessChecker.create(request(new DataConnection("OAuthAccessToken=token;AzureEnvironment=CHINA")),
                new ParamSet(), true);
        assertThrows(QueryException.class, () -> unreachable.canAccess(sales.getObjectId()));
        assertThrows(QueryException.class, () -> unreachable.canAccess(sales.getObjectId()));
    }

    @Test
    void selectOnAPowerBiConnectionRunsAtTheWorkspaceXmlaEndpoint() throws Exception {
        SelectStatement select = DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Regions"), new PlainColumn("Manager"));
        DataConnection connection = new DataConnection("OAuthAccessToken=token;Workspace=Sales;Catalog=Sales_Model");
        // A select planned over the workspace connection returns rows from the service, and the
        // first Manager is Ann.
        ResultCursor rows = new QueryPlanner().prepare(connection, new QueryStatement(select)).execute(null);
        assertTrue(rows.next());
        assertEquals("Ann", rows.getObject(0, Types.VARCHAR));

        // Without a token the same query fails with the code that the catalog check gives, 196611.
        DataConnection tokenless = new DataConnection("Workspace=Sales;Catalog=Sales_Model");
        assertEquals(196611, assertThrows(QueryException.class,
                () -> new QueryPlanner().prepare(tokenless, new QueryStatement(select)).execute(null)).info.code);
    }

    @Test
    void refusesWhatCannotBeSetUp() {
        assertEquals("The workspace My Files is not Premium and cannot be used.", assertThrows(QueryException.class, () -> {
            DataConnection personal = new DataConnection("OAuthAccessToken=token;Workspace=My Files");
            ConnectionSetup.applyConnectionProperties(request(personal), new ParamSet(), personal, true);
        }).getMessage());
        // Neither connection has a token. With throwOnMissingOauth true the code is 196611; with
        // it false and catalog Sales it is 327683.
        assertEquals(196611, refusalCode(new DataConnection("Catalog=Sales_Model"), true));
        assertEquals(327683, refusalCode(new DataConnection("Catalog=Sales"), false));
    }

    @Test
    void powerBiAuthProviderScopesPerEnvironment() throws Exception {
        // Each case pairs a connection string with the scope it must give: default delegated
        // scopes with offline_access, .default for the service-principal schemes, an explicit
        // Scope used as given, and China hosts under CHINA.
        String[][] cases = {
            {"", "offline_access https://analysis.windows.net/powerbi/api/Workspace.Read.All https://analysis.windows.net/powerbi/api/Dataset.Read.All"},
            {"AuthScheme=AzureServicePrincipal", "https://analysis.windows.net/powerbi/api/.default"},
            {"Scope=https://example.test/custom", "https://example.test/custom"},
            {"AzureEnvironment=CHINA", "offline_access https://analysis.chinacloudapi.cn/powerbi/api/Workspace.Read.All https://analysis.chinacloudapi.cn/powerbi/api/Dataset.Read.All"},
            {"AzureEnvironment=CHINA;AuthScheme=AzureServicePrincipalCert", "https://analysis.chinacloudapi.cn/powerbi/api/.default"}};
        for (String[] c : cases) {
            PowerBIAuthProvider provider = new PowerBIAuthProvider();
            ParamSet request = provider.buildRequest(request(new DataConnection(c[0])));
            assertEquals(c[1], request.get("scope"), c[0]);
            assertEquals(OAuthEndpoints.TOKEN_ENDPOINT, request.get("oauthaccesstokenurl"));
        }
        // The host follows the environment; NONE and null keep it, and USGOVTHIGH overrides
        // GLOBAL.
        assertEquals("https://api.powerbi.com", PowerBIAuthProvider.resolveApiUrl("GLOBAL", "NONE"));
        assertEquals("https://api.powerbi.cn", PowerBIAuthProvider.resolveApiUrl("CHINA", null));
        assertEquals("https://api.high.powerbigov.us", PowerBIAuthProvider.resolveApiUrl("GLOBAL", "USGOVTHIGH"));
    }
}
