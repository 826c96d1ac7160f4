package LormeVel;

/**
 * Finds the XMLA endpoint of a Power BI workspace by its name.
 */
public interface EndpointResolver {
    /**
     * The host (raw FQDN) of the cluster that serves the workspace, or null.
     */
    String resolveClusterHost(String workspace);

    /**
     * The Azure server name the workspace's XMLA requests name, or null.
     */
    String resolveAzureServer(String workspace);
}
