/*
 * Checks how XmlaEndpoints and XmlaWorkspaces turn workspace and server settings into request
 * options and HTTP headers. The workspaces helper builds a set from a connection's Workspace list
 * and fills in an object id, host name and server for Sales only, leaving Finance without an
 * entry. normalizeServer reduces server strings to an https host. addEndpointParams and
 * addParameters copy a workspace's details into a ParamSet. addHeaders adds headers only when an
 * azureserver setting is present.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.Test;

class XmlaEndpointsTest {
    private static XmlaWorkspaces workspaces() {
        // Only Sales gets an entry with details; Finance is named in the filter but has no entry.
        XmlaWorkspaces set = XmlaWorkspaces.from(new DataConnection("Workspace=Sales,Finance"));
        XmlaWorkspaces.Workspace sales = set.add("Sales", "id-1");
        sales.setRawFqdn("cluster.example.net");
        sales.setAzureServer("pbidedicated://sales.core");
        return set;
    }

    @Test
    void normalizesServersAndAddsEndpointParams() throws Exception {
        // The server is reduced to https plus its host, and the path is dropped for each scheme
        // shown here.
        assertEquals("https://api.powerbi.com", XmlaEndpoints.normalizeServer("powerbi://api.powerbi.com/v1.0/myorg/Sales", true));
        assertEquals("https://westus.asazure.windows.net", XmlaEndpoints.normalizeServer("asazure://westus.asazure.windows.net/server", false));
        // A value without a scheme also comes out as https plus its host.
        assertEquals("https://host.example", XmlaEndpoints.normalizeServer("host.example/a/b", true));

        ParamSet options = new ParamSet();
        XmlaEndpoints.addEndpointParams(workspaces(), "Sales", options);
        // The url is built from the workspace's host followed by /webapi/xmla, and azureserver is
        // copied as set.
        assertEquals(Map.of("url", "https://cluster.example.net/webapi/xmla", "azureserver", "pbidedicated://sales.core"), options);
        ParamSet none = new ParamSet();
        XmlaEndpoints.addEndpointParams(workspaces(), "Finance", none);
        // A workspace with no added entry contributes nothing.
        assertTrue(none.isEmpty());
    }

    @Test
    void addsXmlaHeadersOnlyForAnAzureServer() throws Exception {
        RequestContext client = new RequestContext();
        client.getSettings().set("oauthaccesstoken", "token");
        XmlaHttpRequest plain = new XmlaHttpRequest("https://api.powerbi.com/x");
        XmlaEndpoints.addHeaders(client, plain);
        // Without an azureserver setting, no header and no Authorization are added, even though a
        // token is set.
        assertTrue(plain.getHeaders().isEmpty());
        assertNull(plain.getAuthorization());

        client.getSettings().set("azureserver", "pbidedicated://sales.core");
        client.getSettings().set("_workspaceObjectID", "id-1");
        XmlaHttpRequest xmla = new XmlaHttpRequest("https://cluster.example.net/webapi/xmla");
        XmlaEndpoints.addHeaders(client, xmla);
        assertEquals("pbidedicated://sales.core", xmla.getHeaders().get("x-ms-xmlaserver"));
        assertEquals("id-1", xmla.getHeaders().get("x-ms-xmlaworkspaceobjectid"));
        assertEquals(36, xmla.getHeaders().get("x-ms-request-registration-id").length());
        // The stored oauthaccesstoken goes into Authorization with the Bearer scheme.
        assertEquals("Bearer token", xmla.getAuthorization());
    }

    @Test
    void workspacesFilterStripPrefixesAndAddParameters() throws Exception {
        DataConnection connection = new DataConnection("Workspace=Sales,Finance");
        XmlaWorkspaces set = XmlaWorkspaces.from(connection);
        // from returns the same object each time for the same connection.
        assertSame(set, XmlaWorkspaces.from(connection));
        assertTrue(set.isFiltered());
        assertTrue(set.isAllowed("Finance"));
        assertFalse(set.isAllowed("Other"));
        // An empty connection string gives an unfiltered set.
        assertFalse(XmlaWorkspaces.from(new DataConnection("")).isFiltered());

        // removePrefix strips the workspace name and its underscore; a name without that prefix
        // gives null.
        assertEquals("Model", set.removePrefix("Sales", "Sales_Model"));
        assertNull(set.removePrefix("Sales", "Finance_Model"));

        ParamSet row = new ParamSet();
        workspaces().addParameters("Sales", row);
        // addParameters writes the endpoint options plus the workspace's object id, its name and
        // the raw host name.
        assertEquals(Map.of("_workspaceObjectID", "id-1", "_workspaceName", "Sales", "url", "https://cluster.example.net/webapi/xmla",
                "azureserver", "pbidedicated://sales.core", "rawFQDN", "cluster.example.net"), row);
    }
}
