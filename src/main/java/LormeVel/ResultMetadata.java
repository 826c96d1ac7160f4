package LormeVel;

/**
 * The columns of a query's result: the database's columns when they are known, else resolved
 * from the query by resolveColumns.
 */
abstract class ResultMetadata {
    protected final ParsedQuery query;
    protected ColumnMetadata[] resultColumns;
    protected String catalogName;
    protected String schemaName;
    protected TableOwner owner;
    protected String description;

    protected ResultMetadata(ParsedQuery query, ColumnMetadata[] dbColumns) {
        this.query = query;
        this.resultColumns = dbColumns;
    }

    public abstract void resolveColumns();

    public abstract void setCatalogName(String p);

    public abstract void setSchemaName(String p);

    public abstract void setOwner(TableOwner p);

    public abstract void setDescription(String p);

    public ColumnMetadata[] getColumns() {
        resolveColumns();
        return this.resultColumns;
    }
}
