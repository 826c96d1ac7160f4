package LormeVel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A query to run. A SELECT of a #TEMP table gives that table's rows, with the selected columns
 * (its WHERE, ORDER BY and LIMIT are not applied); a SELECT of a server table is built into DAX
 * by DaxQueryBuilder and executed at the connection's XMLA endpoint.
 */
public class QueryStatement implements ParsedQuery {
    private final Query query;
    DataConnection connection;

    public QueryStatement(Query query) {
        this.query = query;
    }

    @Override
    public SelectStatement getSelect() {
        return this.query instanceof SelectStatement ? (SelectStatement) this.query : null;
    }

    public ResultCursor execute(ParameterList parameters) throws QueryException {
        SelectStatement select = getSelect();
        List<String> names = new ArrayList<String>();
        List<Object[]> rows = new ArrayList<Object[]>();
        ColumnMetadata[] tableColumns = null;
        boolean all = select.getColumns().size() == 1 && select.getColumns().get(0) instanceof WildcardColumn;
        if (TableNames.isTempTableName(select.getTableName())) {
            TempTable table = TempTable.find(this.connection, select.getTableName());
            if (table == null) {
                throw ExceptionFactory.formatError("There is no #TEMP table [{0}].", select.getTableName());
            }
            tableColumns = table.getColumns();
            for (ColumnMetadata column : tableColumns) {
                names.add(column.getName());
            }
            for (List<?> row : table.getRows()) {
                rows.add(row.toArray());
            }
        } else {
            ExpressionList<ColumnRef> items = select.getColumns();
            if (all) {
                TableRef table = select.getTable();
                tableColumns = this.connection.getColumns(table.getCatalog(), table.getSchema(), table.getName());
                ExpressionList<ColumnRef> expanded = new ExpressionList<ColumnRef>();
                for (ColumnMetadata column : tableColumns) {
                    expanded.add(new PlainColumn(column.getName()));
                }
                select.setColumns(expanded);
            }
            DaxQueryBuilder builder = new DaxQueryBuilder(select, this.connection);
            try {
                builder.build(this.connection.getDefaultCatalog(), false);
            } finally {
                select.setColumns(items);
            }
            for (Map<String, String> row : this.connection.request(XmlaRequest.EXECUTE, builder.getQuery(),
                    this.connection.getDefaultCatalog(), null)) {
                if (names.isEmpty()) {
                    names.addAll(row.keySet());
                }
                rows.add(row.values().toArray());
            }
        }
        if (!all) {
            List<Object[]> projected = new ArrayList<Object[]>();
            for (Object[] row : rows) {
                Object[] values = new Object[select.getColumns().size()];
                for (int i = 0; i < values.length; i++) {
                    ColumnRef column = select.getColumns().get(i);
                    int index = indexOf(names, Settings.firstNonEmpty(column.getAlias(), column.getName()));
                    if (index < 0) {
                        index = indexOf(names, column.getName());
                    }
                    values[i] = index < 0 ? null : row[index];
                }
                projected.add(values);
            }
            rows = projected;
        }
        ResultMetadata metadata = new QueryResultMetadata(this, all ? tableColumns : null);
        metadata.setOwner(this.connection);
        return new ResultCursor(rows, metadata);
    }

    private static int indexOf(List<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
