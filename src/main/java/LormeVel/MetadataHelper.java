package LormeVel;

/**
 * Gives the catalog and schema that unqualified tables belong to.
 */
public interface MetadataHelper {
    String getDefaultCatalog();

    String getDefaultSchema();
}
