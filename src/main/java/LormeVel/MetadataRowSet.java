package LormeVel;

/**
 * Finds columns by name (in any case) among a set of column descriptions.
 */
public class MetadataRowSet {
    private final ColumnMetadata[] columns;

    public MetadataRowSet(ColumnMetadata[] columns) {
        this.columns = columns;
    }

    public boolean hasColumn(String name) {
        return getColumn(name) != null;
    }

    public ColumnMetadata getColumn(String name) {
        for (ColumnMetadata column : this.columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }
}
