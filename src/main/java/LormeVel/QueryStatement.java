/*
 * Runs a planned statement and hands back its rows in a ResultCursor: an INSERT goes to insert,
 * and any other statement is read as a SELECT. The connection field, which QueryPlanner.prepare
 * sets, is read on both paths, so prepare comes before execute. The select path gathers rows as
 * value arrays beside a list of column names, taken either from a #TEMP table or from the XMLA
 * answer, and then projects them onto the selected columns unless the query is a lone wildcard.
 */
package LormeVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A query to run. A SELECT of a #TEMP table gives that table's rows, with the selected columns
 * (its WHERE, ORDER BY and LIMIT are not applied); a SELECT of a server table is built into DAX
 * by DaxQueryBuilder and executed at the connection's XMLA endpoint. An INSERT into a #TEMP
 * table writes its rows there through ResultWriter.
 */
public class QueryStatement implements ParsedQuery {
    private final Statement statement;
    /**
     * The constructor leaves it unset; QueryPlanner.prepare assigns it, and both paths of execute
     * use it.
     */
    DataConnection connection;

    public QueryStatement(Statement statement) {
        this.statement = statement;
    }

    Statement getStatement() {
        return this.statement;
    }

    @Override
    public SelectStatement getSelect() {
        return this.statement instanceof SelectStatement ? (SelectStatement) this.statement : null;
    }

    public ResultCursor execute(ParameterList parameters) throws QueryException {
        if (this.statement instanceof InsertStatement) {
            return insert((InsertStatement) this.statement, parameters);
        }
        SelectStatement select = getSelect();
        List<String> names = new ArrayList<String>();
        List<Object[]> rows = new ArrayList<Object[]>();
        ColumnMetadata[] tableColumns = null;
        // True only when the select list is exactly one wildcard; then the rows keep every fetched
        // column and the table's columns become the metadata, while a list like "*, x" is
        // projected instead.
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
            // Each row is copied whole, so for a #TEMP table only the projection below narrows it
            // to the selected columns.
            for (List<?> row : table.getRows()) {
                rows.add(row.toArray());
            }
        } else {
            ExpressionList<ColumnRef> items = select.getColumns();
            // DaxQueryBuilder gets the server table's columns by name in place of the wildcard,
            // and tableColumns later serves as the result metadata.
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
                // The original list is put back even when build throws, so the statement keeps its
                // own select list after this run.
                select.setColumns(items);
            }
            for (Map<String, String> row : this.connection.request(XmlaRequest.EXECUTE, builder.getQuery(),
                    this.connection.getDefaultCatalog(), null)) {
                // Names come from the first answer row's keys only, and each row's values are read
                // in its own map's order, so positions match those names when the maps share one
                // key order.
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
                    // The alias is tried first, then the plain name; e.g. Sales aliased S over
                    // names [Region, Sales] misses "S", finds "Sales" at 1 and takes row[1]; a
                    // column found under neither gives null.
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
        // Without the wildcard, null is passed, which leaves ResultMetadata to resolve the columns
        // from this query.
        ResultMetadata metadata = new QueryResultMetadata(this, all ? tableColumns : null);
        metadata.setOwner(this.connection);
        return new ResultCursor(rows, metadata);
    }

    /**
     * Writes the rows of an INSERT, its VALUES or the rows of its source query, into the #TEMP
     * table of the connection; a table of that name that the connection does not hold yet is made
     * with VARCHAR columns named as the INSERT's columns or the labels of its source's columns.
     * The result is one row, the count of rows written.
     */
    private ResultCursor insert(InsertStatement insert, ParameterList parameters) throws QueryException {
        TempTable table = TempTable.find(this.connection, insert.getTableName());
        Query source = insert.getSourceQuery();
        if (table == null) {
            List<String> names = new ArrayList<String>();
            if (source == null) {
                for (ColumnRef column : insert.getColumns()) {
                    names.add(column.getName());
                }
            } else {
                // A source query is planned and run here only to read its column labels; the rows
                // that get written come afterwards from copyQueryRows.
                QueryStatement query = new QueryPlanner().prepare(this.connection, new QueryStatement(source));
                for (ColumnMetadata column : query.execute(parameters).getColumns()) {
                    names.add(column.getLabel());
                }
            }
            ColumnMetadata[] columns = new ColumnMetadata[names.size()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = column(insert.getTableName(), names.get(i), Types.VARCHAR);
            }
            table = new TempTable(this.connection, insert.getTableName(), columns);
        }
        ResultWriter writer = new ResultWriter(this.connection, table);
        int count;
        try {
            if (source == null) {
                // For VALUES, converters pairing the INSERT's columns with the table's columns are
                // set up before the rows and parameters are bound; the count is what the writer
                // reports.
                writer.initConverters(insert.getColumns(), table.getColumns());
                count = writer.bindParameters(insert.getColumns(), insert.getRows(), parameters);
            } else {
                count = writer.copyQueryRows(source, parameters);
            }
        } catch (Exception e) {
            throw ExceptionFactory.wrap(e);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(new Object[]{count});
        ColumnMetadata[] result = {column(null, "Count", Types.INTEGER)};
        return new ResultCursor(rows, new QueryResultMetadata(this, result));
    }

    /**
     * Builds metadata that uses the given name as both name and label, typed by sqlType.
     */
    private static ColumnMetadata column(String table, String name, int sqlType) {
        return new ColumnMetadata(0, null, null, table, null, name, name, sqlType, 0, 0, 0, 0,
                false, false, false, true, true, false, false, null, null, null);
    }

    /**
     * A linear, case-insensitive search for the first match; it gives -1 when nothing matches, and
     * also for a null name.
     */
    private static int indexOf(List<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
