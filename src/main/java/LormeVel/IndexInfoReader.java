/*
 * Reports the primary-key index columns of one table as output rows. It reads the catalog, schema
 * and table names from the request, asks the connection for index metadata and emits one row per
 * primary-key column.
 */
package LormeVel;

public class IndexInfoReader implements MetadataOperation {
    private RequestContext request;

    private DataConnection connection;

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void execute(RequestContext request) throws QueryException {
        this.request = request;
        this.connection = (DataConnection) request.getAttribute("connection");
        DataAdapter dataAdapter = null;
        RowReader rs = null;
        String catalogName = this.request.getParameter("catalogName");
        String schemaName = this.request.getParameter("schemaName");
        String tableName = this.request.getParameter("tableName");
        try {
            SearchCriteria criterias = new SearchCriteria();
            ColumnMetadata[] ndx = this.connection.getIndexes(catalogName, schemaName, tableName, criterias);

            for (ColumnMetadata curndx : ndx) {
                // Non-primary-key entries are skipped, so a table with only secondary indexes
                // yields no rows.
                if (!curndx.isPrimaryKey())
                    continue;
                request.setOutput("IndexName", MetadataLoader.getIndexName(curndx));
                request.setOutput("ColumnName", curndx.getName());
                request.setOutput("BaseCatalogName", curndx.getCatalogName());
                request.setOutput("BaseSchemaName", curndx.getSchemaName());
                request.setOutput("TableName", curndx.getTableName());

                // Every emitted row is marked as key and unique with IndexType 3, since only
                // primary keys reach this point.
                request.setOutput("IsKey", "true");
                request.setOutput("IsUnique", "true");
                request.setOutput("IndexType", "3");
                // addRow comes after all outputs of the row are set.
                request.addRow();
            }
        } catch (Exception ex) {
            // Any failure, including one from getIndexes, is wrapped with the METADATA category.
            throw ExceptionFactory.wrap(ex, ErrorCategory.METADATA);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                }
            }
            if (dataAdapter != null) {
                try {
                    dataAdapter.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
