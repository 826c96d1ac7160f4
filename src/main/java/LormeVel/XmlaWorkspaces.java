package LormeVel;

import java.util.HashMap;

/**
 * Holds the workspaces known for a connection and an optional workspace filter.
 */
public class XmlaWorkspaces implements CacheEntry, EndpointResolver {
	
    /**
     * Main container
     * Maps a workspace name to a Workspace item.
     */
    public HashMap<String, Workspace> workspaces = new HashMap<String, Workspace>();

    /**
     * Cached array of the workspace names.
     */
    public String[] nameCache;

    /**
     * Returns object stored under xmla_workspaces, or create a new instance
     * @param connection The connection
     * @return XmlaWorkspaces instance
     */
	public static XmlaWorkspaces from(DataConnection connection) {
		ObjectCache cache = connection.getCache();
		// There is one instance per connection cache, so the workspace filter is read only when
		// the entry is first created.
		XmlaWorkspaces workspaces = (XmlaWorkspaces)cache.get("xmla_workspaces");
		if (workspaces == null) {
			workspaces = new XmlaWorkspaces();			
			// The property holds comma-separated names. If it is empty or absent, allowedNames
			// stays null and every name is allowed.
			String filter = connection.getProperty("workspace");
			if (!Settings.isNullOrEmpty(filter)) {
				workspaces.allowedNames = new HashMap<String, String>();
				for (String name : Settings.split(filter, ",")) {
					// Names are stored as given, and duplicates collapse into one key.
					workspaces.allowedNames.put(name, name);
				}
			}
			cache.put("xmla_workspaces", workspaces);
		}
		return workspaces;
	}

    /**
     * Internal list of allowed filter names.
     */
    public HashMap<String, String> allowedNames;

    /**
     * Add a new Workspace which is a mapping from an alias,
     * to a datasetId.
     *
     * @param name the alias to a datasetId
     * @param value the datasetId
     * @return The created Workspace Object
     */
    public Workspace add(String name, String value) {
    	// If the name is empty, use the value.
        if (name.equals("")) {
            // An empty name falls back to the value as key. Adding an existing name replaces its
            // Workspace.
            name = value;
        }
        // Create the Workspace object
        Workspace item = new Workspace(name, value);
        // Add to HashMap
        workspaces.put(name, item);
        // Invalidate the string cache.
        nameCache = null;        
        return item;
    }
  
    /**
     * Returns true if there is a workspace filter.
     * @return
     */
    public boolean isFiltered() {
    	return allowedNames != null;
    }
  
    /**
     * Returns true is the item is included on the filter, or there is not filter.
     * @param item item name to check
     * @return true or false
     */
    public boolean isAllowed(String item) {
    	return allowedNames == null || allowedNames.containsKey(item);
    }
    
    /**
     * Returns an array of all the internal names which are the aliases
     * for the datasetIds.
     *
     * @return string array of the names returned lazily.
     */
    public String[] getNames() {
        // Any other change to the public workspaces map must also clear nameCache, or stale names
        // are returned. The cached array is shared, so callers must not modify it.
        if(nameCache == null) {
            nameCache = Settings.keysToArray(workspaces);
        }

        return nameCache;
    }

    /**
     * Returns a Workspace reference from a given name, which is an alias to a
     * datasetId
     * @param key
     * @return a Workspace value or null
     */
    public Workspace getWorkspace(String key) {
        return workspaces.get(key);   
    }

    /**
     * Returns the internal name of a workspace having removed the prefix name.
     * @param prefix Prefix string
     * @param workspaces Workspace string
     * @return String with workspace name
     */
    public String removePrefix(String prefix, String workspaces){

    	if(Settings.isNullOrEmpty(prefix) || Settings.isNullOrEmpty(workspaces)){
    		return null;
    	}
        // Example: prefix "sales" with "sales_east" gives "east", while "sales" alone or "salesx"
        // give null.
        if(!workspaces.startsWith(prefix+"_")){
            return null;
        }
        return workspaces.substring(prefix.length()+1);
    }

    /**
     * Adds the workspace's row variables: _workspaceObjectID, _workspaceName, url,
     * azureserver and rawFQDN.
     * @param workspace The internal name of a workspace having removed the prefix name.
     * @param rowVars The QueryVariables that is appended
     * @throws QueryException
     */
    public void addParameters(String workspace, ParamSet rowVars) throws QueryException {
    	// An unknown workspace sets every variable to null except _workspaceName. An empty name
    	// always gets a null _workspaceObjectID.
    	Workspace w = workspaces.get(workspace);
    	String datasetId = null;
    	if(!Settings.isNullOrEmpty(workspace)) {
    		if(workspaces.containsKey(workspace)){
    			 datasetId = w.getObjectId();
    		}
    	}
    	rowVars.set("_workspaceObjectID", datasetId);
        rowVars.set("_workspaceName", workspace);
        rowVars.set("url", w == null ? null : XmlaEndpoints.buildUrl(w.getRawFqdn()));
        rowVars.set("azureserver", w == null ? null : w.getAzureServer());
    	rowVars.set("rawFQDN", w == null ? null : w.getRawFqdn());
    }

    /**
     * Whether workspaces are still to be found: none is known yet, or a name of the filter has
     * not been added.
     */
    public boolean hasPending() {
        // Example: with filter "a,b" and only "a" added, this returns true. With no filter, any
        // added workspace makes it false.
        if (workspaces.isEmpty())
            return true;
        if (allowedNames != null)
            for (String name : allowedNames.keySet())
                if (!workspaces.containsKey(name))
                    return true;
        return false;
    }

    @Override
    public String resolveClusterHost(String workspace) {
        Workspace w = workspaces.get(workspace);
        // Returns null for an unknown workspace, as resolveAzureServer does.
        return w == null ? null : w.getRawFqdn();
    }

    @Override
    public String resolveAzureServer(String workspace) {
        Workspace w = workspaces.get(workspace);
        return w == null ? null : w.getAzureServer();
    }

    public boolean isEmpty(){
    	return this.workspaces.size() == 0;
    }
    /**
     * Maps an alias to a datasetId
     */
    public class Workspace {
        /**
         * The mapping name
         */
        private String name;

        /**
         * The dataset id 
         */
        private String objectId;
        
        //extra query parameters
        private String database;

        private String server;

        private String rawFqdn;

        private String azureServer;

        private String capacityObjectId;


        /**
         * Inner non-static class, so instances are created through an XmlaWorkspaces instance, as
         * add does.
         */
        public Workspace(String name, String id) {
            this.name = name;
            this.objectId = id;
        }

        /**
         * Quick sanity check.
         * @return true if the endpoint is valid.
         */
        public boolean hasEndpoint(){
        	// Both rawFqdn and azureServer must be non-empty; database, server and
        	// capacityObjectId are not checked.
        	if(Settings.isNullOrEmpty(this.rawFqdn)){
        		return false;
        	};
        	if(Settings.isNullOrEmpty(this.azureServer)){
        		return false;
        	};
        	return true;
        }
        public String getObjectId() {
            return objectId;
        }


        public String getServer() {
            return server;
        }

        public String getDatabase() {
            return database;
        }

        public String getAzureServer() {
            return azureServer;
        }

        public String getRawFqdn() {
            return rawFqdn;
        }

        public void setDatabase(String database) {
            this.database = database;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public void setRawFqdn(String rawFqdn) {
            this.rawFqdn = rawFqdn;
        }

        public void setAzureServer(String azureServer) {
            this.azureServer = azureServer;
        }

        public String getCapacityObjectId() {
            return capacityObjectId;
        }

        public void setCapacityObjectId(String capacityObjectId) {
            this.capacityObjectId = capacityObjectId;
        }
    }

    /**
     * Compatible with {@link CacheEntry}.
     */
	@Override
	public void dispose() throws Exception {
		
	}
}
