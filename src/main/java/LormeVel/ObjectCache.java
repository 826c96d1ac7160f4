package LormeVel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects a connection keeps by name: metadata it has read, workspaces it knows.
 */
public class ObjectCache extends ConcurrentHashMap<String, Object> {
}
