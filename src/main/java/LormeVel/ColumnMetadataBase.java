/*
 * Result metadata that derives its result columns from the parsed SELECT when none exist yet. It
 * makes one column per selected item, named and aliased as in the query and attributed to the
 * select's table.
 */
package LormeVel;

import java.sql.Types;

abstract class ColumnMetadataBase extends ResultMetadata {
    protected ColumnMetadataBase(ParsedQuery query, ColumnMetadata[] dbColumns) {
        super(query, dbColumns);
    }

    @Override
    public void resolveColumns() {
        // A non-empty column array is kept as is, so columns resolved earlier are not rebuilt; an
        // empty array is treated like null.
        if ((this.resultColumns != null) && (this.resultColumns.length != 0))
            return;
        if (this.query.getSelect() != null)
            this.resultColumns = buildColumns(this.query.getSelect().getColumns(),
                    this.query.getSelect().getTable());
    }

    private ColumnMetadata[] buildColumns(ExpressionList<ColumnRef> columns, TableRef owningTable) {
        ColumnMetadata[] result = new ColumnMetadata[columns.size()];

        for (int i = 0; i < columns.size(); i++) {
            ColumnRef column = columns.get(i);
            // Ordinals start at 0, and every column gets the same type, Types.VARCHAR, and the
            // same fixed arguments whatever the selected expression is.
            result[i] = new ColumnMetadata(i, owningTable.getCatalog(), owningTable.getSchema(), owningTable
                    .getName(), null, column.getName(), column.getAlias(), Types.VARCHAR, 0,
                    2000, 0, 0, false, false, false, true, true, false,
                    false, null, null, null);
        }

        return result;
    }

    @Override
    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    @Override
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    @Override
    public void setOwner(TableOwner owner) {
        this.owner = owner;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }
}
