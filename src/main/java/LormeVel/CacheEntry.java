package LormeVel;

/**
 * An object kept in a connection's {@link ObjectCache} that holds resources of its own.
 */
public interface CacheEntry {
    void dispose() throws Exception;
}
