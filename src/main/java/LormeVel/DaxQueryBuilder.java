package LormeVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/// 
///  Builds DAX queries from SQL statements. Handles projections,
///  filters, aggregations, joins, subqueries, and TOP/ORDER BY.
/// 
public class DaxQueryBuilder {

    protected String query = "";
    protected boolean empty;
    protected Statement statement;
    protected DataConnection connection;

    // Expressions that could not be converted to DAX filter syntax.
    // The caller can check this list after build() to decide whether
    // to filter the rows itself.
    public List<Expression> unsupported = new ArrayList<Expression>();

    // Maps each generated DAX expression (e.g. "'Table'[Col]") back
    // to the SQL column name (e.g. "Col"). The caller may use this to
    // rename columns in the result set. Keys include both the raw name
    // and lower-case variants for case-insensitive lookup.
    protected Hashtable<String, String> nameMap = new Hashtable<String, String>();

    public DaxQueryBuilder(Statement statement, DataConnection connection) {
        this.statement = statement;
        this.connection = connection;
    }

    ///  Build the DAX query for the current statement. Results are
    ///  available via getQuery(), isEmpty(), and getNameMap().

    public void build(String catalog, boolean includeQualifiedName) throws QueryException {
        // Each call appends to unsupported and nameMap, and nothing in this class clears them or
        // resets empty. A second build on the same builder therefore keeps the earlier entries.
        buildQuery(catalog, includeQualifiedName);
    }

    /// The generated DAX query text.
    public String getQuery() {
        return query;
    }

    /// True when the query has no data columns and no functions.
    public boolean isEmpty() {
        return empty;
    }

    /// Mapping of DAX expressions to SQL column display names.
    public Hashtable<String, String> getNameMap() {
        return nameMap;
    }

    /// Validate SQL semantics that Analysis Services enforces before any DAX evaluation.
    public static void validate(Statement statement) throws QueryException {
        // Only SELECT statements are supported for XMLA queries.
        if (!(statement instanceof SelectStatement)) {
            // buildQuery casts the statement to SelectStatement without a check, so this is where
            // other statement kinds are turned away.
            throw ExceptionFactory.formatError("Only SELECT statements are currently supported.",
                new Object[0]);
        }

        SelectStatement select = (SelectStatement)statement;

        boolean hasFunctionColumn = false;
        boolean hasPlainColumn = false;
        boolean hasGroupBy = select.getGroupBy().size() > 0;

        // Pre-compute whether the primary FROM table is the Measures
        // virtual folder. This is needed multiple times during
        // validation.
        boolean fromIsMeasures = Settings.equalsIgnoreCase("Measures",
            select.getTable().getName());

        // Classify SELECT columns into function columns and plain
        // columns. This drives the GROUP BY and aggregation checks.
        for (ColumnRef col : select.getColumns()) {
            if (col instanceof FunctionCall) {
                hasFunctionColumn = true;
            }
            else if (col instanceof PlainColumn) {
                hasPlainColumn = true;
            }
        }

        // -- Check: mixing aggregates with non-aggregated columns ----

        // Without GROUP BY, plain columns next to aggregates are only
        // accepted when the Measures folder is involved or every plain
        // column belongs to the Measures table.

        if (hasFunctionColumn && hasPlainColumn && !hasGroupBy) {
            boolean secondaryHasMeasures = false;
            boolean fromQualifiedTable = false;

            // Check if the primary FROM table is the Measures virtual
            // folder.
            if (fromIsMeasures)
                fromQualifiedTable = true;

            // Check if any secondary JOIN tables reference the
            // Measures virtual folder.
            JoinItem join = select.getTable().getJoin();
            while (join != null) {
                TableRef rightTable = join.getTable();
                if (Settings.equalsIgnoreCase("Measures",
                        rightTable.getName())) {
                    secondaryHasMeasures = true;
                }
                join = rightTable.getJoin();
            }

            boolean hasNonMeasuresColumn = false;

            // If neither primary nor secondary table is the Measures
            // folder, check whether any plain column belongs to a
            // regular (non-Measures) table.
            if (!fromQualifiedTable && !secondaryHasMeasures) {
                for (ColumnRef col : select.getColumns()) {
                    if (col instanceof PlainColumn) {
                        // Resolve the table this plain column
                        // belongs to.
                        String relevantTable = null;
                        // An unqualified plain column, or one whose qualifier does not resolve,
                        // counts as outside Measures here. This branch runs only when the FROM
                        // table is not Measures.
                        if (col.getQualifier() != null
                                && !Settings
                                    .isNullOrEmpty(col.getQualifierName())) {
                            try {
                                TableRef ref = select
                                    .findTable(col.getQualifierName());
                                if (ref != null)
                                    relevantTable = ref
                                        .getName();
                            }
                            catch (Exception ex) {
                                // Fall through
                            }
                        }

                        // A column outside the Measures folder
                        // would need an aggregate or GROUP BY.
                        if (!Settings.equalsIgnoreCase("Measures",
                                relevantTable)) {
                            hasNonMeasuresColumn = true;
                            break;
                        }
                    }
                }
            }

            if (hasNonMeasuresColumn
                    && !fromQualifiedTable && !secondaryHasMeasures) {
                String colName = "";
                for (ColumnRef col : select.getColumns()) {
                    if (col instanceof PlainColumn) {
                        colName = col.getName();
                        break;
                    }
                }
                throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x60001,
                    "Column '" + colName
                        + "' is invalid in the select list"
                        + " because it is not contained in"
                        + " either an aggregate function or"
                        + " the GROUP BY clause."));
            }
        }

        // -- Check: HAVING without aggregation -----------------------

        // A HAVING clause requires either a GROUP BY clause or at
        // least one aggregate function in the SELECT list.
        if (select.getHaving() != null && !hasGroupBy
                && !hasFunctionColumn) {
            // Check if secondary JOINs reference the Measures table,
            // which counts as an implicit aggregation context.
            boolean joinHasMeasures = false;
            JoinItem join = select.getTable().getJoin();
            while (join != null) {
                TableRef joinTarget = join.getTable();
                if (Settings.equalsIgnoreCase("Measures",
                        joinTarget.getName())) {
                    joinHasMeasures = true;
                    break;
                }
                join = joinTarget.getJoin();
            }

            // A Measures table in FROM or in any join counts as an aggregation context, so HAVING
            // passes.
            if (!fromIsMeasures && !joinHasMeasures) {
                throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x60001,
                    "A HAVING clause requires a GROUP BY"
                        + " clause or aggregate function."));
            }
        }

        // -- Aggregates over the Measures table ----------------------

        // When querying the Measures table with aggregates only, an
        // aggregate whose argument is a measure is rejected, because
        // the measure is already aggregated.

        if (fromIsMeasures && hasFunctionColumn
                && !hasPlainColumn) {
            for (ColumnRef col : select.getColumns()) {
                if (col instanceof FunctionCall) {
                    FunctionCall fn = (FunctionCall)col;
                    ExpressionList args = fn.getArguments();

                    // Only the first argument is checked, and only when it is a column.
                    if (args.size() > 0
                            && args.get(0) instanceof ColumnRef) {
                        ColumnRef argCol = (ColumnRef)args.get(0);

                        // Resolve the table this argument
                        // references.
                        String effectiveTable = null;
                        if (argCol.getQualifier() != null
                                && !Settings
                                    .isNullOrEmpty(argCol.getQualifierName())) {
                            try {
                                TableRef ref = select
                                    .findTable(argCol
                                        .getQualifierName());
                                if (ref != null)
                                    effectiveTable = ref
                                        .getName();
                            }
                            catch (Exception ex) {
                                // Fall through
                            }
                        }
                        // An unqualified argument resolves to the FROM table, which is Measures
                        // here, so SELECT SUM(Sales) FROM Measures is rejected.
                        if (effectiveTable == null)
                            effectiveTable = select
                                .getTable().getName();

                        // An argument on the Measures table is
                        // already aggregated.
                        if (Settings.equalsIgnoreCase("Measures",
                                effectiveTable)) {
                            throw ExceptionFactory
                                .create(new ErrorInfo(ErrorCategory.SQL, 0x60001,
                                    "Cannot apply "
                                        + fn.getName()
                                        + " to '[" + argCol.getName()
                                        + "]' because it"
                                        + " is already an"
                                        + " aggregated"
                                        + " measure."));
                        }
                    }
                }
            }
        }

        // Recursively validate the WHERE clause for known
        // semantic errors, such as subqueries used in a scalar
        // comparison.
        validateExpression(select.getWhere());
    }

    ///  Walk an expression tree and detect SQL semantic errors
    ///  that Analysis Services enforces before DAX evaluation.

    private static void validateExpression(Expression expr) throws QueryException {
        if (expr == null) return;

        if (expr instanceof ComparisonExpr) {
            ComparisonExpr comp = (ComparisonExpr)expr;

            if (comp.getRight() instanceof Subquery) {
                // IN and NOT IN subqueries are valid SQL
                // predicates even when they return multiple
                // values.
                ComparisonOperator op = comp.getOperator();
                if (op != ComparisonOperator.IN
                        && op != ComparisonOperator.NOT_IN) {
                    throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x60001,
                        "Subquery returned more than 1"
                            + " value. This is not"
                            + " permitted when the subquery"
                            + " follows =, !=, <, <=, >, >=."));
                }
            }
        }
        else if (expr instanceof LogicalExpr) {
            LogicalExpr logical = (LogicalExpr)expr;
            // Only AND/OR nodes are descended. A subquery under NOT, or under any other node, is
            // not checked here.
            validateExpression(logical.getLeft());
            validateExpression(logical.getRight());
        }
    }

    //
    //  Mapping helpers
    //

    ///  Store a mapping from a DAX expression to a column name.
    ///  Registers case-insensitive and quote-stripped variants
    ///  so the caller can look up the expression in any form.

    private void addNameMapping(String expression, String columnName) {
        // A later mapping of the same expression overwrites the exact key. The lower-case keys
        // below keep the first mapping, so after a repeat the two lookups can return different
        // names.
        nameMap.put(expression, columnName);

        // Register an alternative key without quotes for
        // 'Table'[Column] forms.
        String altKey = null;
        if (expression.startsWith("'")) {
            int lastQuote = expression.indexOf("'[");
            if (lastQuote > 0) {
                // Builds the unquoted form from the first "'[" in the key. Example:
                // "'Sales'[Amount]" has "'[" at index 6, giving "Sales" + "[Amount]" =
                // "Sales[Amount]". Doubled quotes from escaping stay doubled, so "'O''Neil'[X]"
                // becomes "O''Neil[X]". A key such as "[Amount]" does not start with a quote and
                // gets no variant.
                altKey = expression.substring(1, lastQuote)
                          + expression.substring(lastQuote + 1);
                nameMap.put(altKey, columnName);
            }
        }

        // Register a case-insensitive variant.
        String lower = Settings.toLowerCase(expression);
        if (!nameMap.containsKey(lower)) {
            nameMap.put(lower, columnName);
        }

        // Register case-insensitive variant of the quote-stripped
        // key.
        if (altKey != null) {
            String lowerAlt = Settings.toLowerCase(altKey);
            if (!nameMap.containsKey(lowerAlt)) {
                nameMap.put(lowerAlt, columnName);
            }
        }
    }

    ///  Return the result name for a column: its alias if it has one,
    ///  otherwise the table-qualified form when qualified is true.

    private String qualifiedName(ColumnRef col, boolean includeQualifiedName) {
        // An aliased column is always known by its alias.
        if (col.hasAlias())
            return col.getAlias();

        String colName = col.getName();
        if (includeQualifiedName
            && !(col instanceof FunctionCall)) {
            if (col.getQualifier() != null) {
                String tableName = col.getQualifier().getText();
                if (!Settings.isNullOrEmpty(tableName))
                    return tableName + "."
                        + colName;
            }
        }

        return colName;
    }

    ///  Try to find a matching SELECT column ColumnRef for a WHERE column.
    ///  Match by column name AND effective table; unqualified columns
    ///  resolve to the primary table.

    private ColumnRef resolveColumn(ColumnRef wherePlainColumn,
                                       List<ColumnRef> selectColumns, SelectStatement select, String tableName) {
        String wName = wherePlainColumn.getName();
        if (Settings.isNullOrEmpty(wName))
            return wherePlainColumn;

        String wTable = resolveTableName(wherePlainColumn, select, tableName);

        for (int i = 0; i < selectColumns.size(); i++) {
            ColumnRef sc = selectColumns.get(i);
            // A match needs both the name and the effective table to agree, case-insensitive. With
            // no match, the WHERE column itself is returned.
            if (Settings.equalsIgnoreCase(sc.getName(), wName)
                    && Settings.equalsIgnoreCase(resolveTableName(sc, select, tableName), wTable))
                return sc;
        }

        return wherePlainColumn;
    }

    ///  Return the effective table name for a plain column.
    ///  For unqualified columns, returns the defaultTableName.

    private String resolveTableName(ColumnRef col, SelectStatement select, String defaultTableName) {
        if (col.getQualifier() != null
            && !Settings.isNullOrEmpty(col.getQualifierName())) {
            try {
                TableRef tr = select.findTable(col.getQualifierName());
                return (tr != null) ? tr.getName()
                                       : defaultTableName;
            }
            catch (Exception ex) {
                // A qualifier that findTable rejects or cannot find falls back to the default
                // table, just as an unqualified column does.
                return defaultTableName;
            }
        }
        return defaultTableName;
    }

    ///  Return the effective table name for an expression.
    ///  Resolves qualified columns directly; for FunctionCall,
    ///  walks the arguments to find the table.

    private String resolveTableOf(Expression expr, String fallback) {
        if (expr instanceof ColumnRef
            && !(expr instanceof FunctionCall)) {
            return resolveTableName((ColumnRef)expr,
                (SelectStatement)statement, fallback);
        }
        if (expr instanceof FunctionCall) {
            FunctionCall fn = (FunctionCall)expr;
            for (int i = 0;
                     i < fn.getArguments().size(); i++) {
                // Arguments resolve with a null fallback, so unqualified columns are skipped and
                // the first qualified column wins. Only when none is found does the caller's
                // fallback apply.
                String t = resolveTableOf(
                    (Expression)fn.getArguments().get(i),
                    null);
                if (t != null)
                    return t;
            }
        }
        return fallback;
    }

    ///  Check if a column is a CDATA_REFERENCE (entity key column).

    private boolean isReferenceColumn(ColumnRef col,
                                      Hashtable<String, ColumnMetadata> metadata) {
        ColumnMetadata cm =
            metadata.get(col.getName());
        // The lookup uses the bare column name, so a key column of any loaded table with this name
        // matches.
        return cm != null
            && "CDATA_REFERENCE"
                .equals(cm.getProperty("other:leveluniquename"));
    }

    //
    //  Query building
    //

    ///  Load the column metadata, classify the SELECT list and
    ///  dispatch to the matching DAX query form.

    protected void buildQuery(String catalog, boolean includeQualifiedName) throws QueryException {
        SelectStatement select = (SelectStatement)statement;
        TableRef fromTable = select.getTable();
        String tableName = fromTable.getName();
        boolean distinct = select.isDistinct();
        List<ColumnRef> plainColumns = new ArrayList<ColumnRef>();
        List<FunctionCall> functionColumns = new ArrayList<FunctionCall>();
        boolean hasGroupBy = select.getGroupBy().size() > 0;
        for (ColumnRef col : select.getColumns()) {
            if (col instanceof FunctionCall) {
                functionColumns.add((FunctionCall)col);
                continue;
            }
            if (col instanceof PlainColumn) {
                plainColumns.add(col);
            }
        }

        Hashtable<String, ColumnMetadata> metadata = new Hashtable<String, ColumnMetadata>();
        boolean selectsWholeTable = false;
        boolean hasJoins = fromTable.getJoin() != null;
        boolean allMeasures = true;
        int levelColumnCount = 0;
        // Metadata is optional; lookup failures leave it incomplete.
        try {
            ColumnMetadataList columns = MetadataLoader.loadColumns(connection,
                fromTable.getCatalog(), fromTable.getSchema(), tableName);
            for (int i = 0; i < columns.size(); i++) {
                ColumnMetadata column = columns.get(i);
                if (column != null) {
                    metadata.put(column.getName(), column);
                    // Entity key columns are left out of both the level count and the all-measures
                    // test. With no other columns allMeasures stays true, which is why
                    // virtualFolder also requires levelColumnCount > 0.
                    if (!"CDATA_REFERENCE".equals(column.getProperty("other:leveluniquename"))) {
                        levelColumnCount++;
                        if (!isMeasureColumn(column)) {
                            allMeasures = false;
                        }
                    }
                }
            }
            // The count is compared against all loaded columns, entity key columns included, and a
            // column listed twice in SELECT counts twice.
            if (functionColumns.size() == 0 && plainColumns.size() > 0
                    && plainColumns.size() == columns.size()) {
                selectsWholeTable = true;
            }
            if (hasJoins) {
                for (JoinItem join = fromTable.getJoin(); join != null; join = join.getTable().getJoin()) {
                    String joinedName = join.getTable().getName();
                    // The Measures folder is not loaded as a table; its columns are recognised by
                    // table name instead.
                    if (!Settings.equalsIgnoreCase(joinedName, "Measures")) {
                        try {
                            ColumnMetadataList joinedColumns = MetadataLoader.loadColumns(connection,
                                join.getTable().getCatalog(), join.getTable().getSchema(), joinedName);
                            for (int i = 0; i < joinedColumns.size(); i++) {
                                ColumnMetadata column = joinedColumns.get(i);
                                // Metadata is keyed by bare column name. The FROM table's entry
                                // wins over a joined column of the same name, and among joined
                                // tables the first one wins.
                                if (column != null && !metadata.containsKey(column.getName())) {
                                    metadata.put(column.getName(), column);
                                }
                            }
                        }
                        catch (Exception ex) {
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
        }

        // Entity key columns are not queried.
        List<ColumnRef> dataColumns = new ArrayList<ColumnRef>();
        for (int i = 0; i < plainColumns.size(); i++) {
            ColumnRef col = plainColumns.get(i);
            if (!isReferenceColumn(col, metadata)) {
                dataColumns.add(col);
            }
        }
        // When only entity key columns, or nothing, were selected, no query text is produced. The
        // query keeps its initial value and isEmpty() becomes true.
        if (dataColumns.size() == 0 && functionColumns.size() == 0) {
            empty = true;
            return;
        }

        boolean virtualFolder = Settings.equalsIgnoreCase("Measures", tableName)
            || (levelColumnCount > 0 && allMeasures);
        if (hasGroupBy) {
            for (int i = 0; i < select.getGroupBy().size(); i++) {
                Expression item = (Expression)select.getGroupBy().get(i);
                if (item instanceof PlainColumn
                        && isMeasureColumn(metadata.get(((ColumnRef)item).getName()))) {
                    throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x60001,
                        "Cannot GROUP BY an aggregated measure column."));
                }
            }
        }
        if (functionColumns.size() > 0) {
            for (int i = 0; i < functionColumns.size(); i++) {
                FunctionCall fn = functionColumns.get(i);
                ExpressionList args = fn.getArguments();
                // COUNT(*), a call with no arguments and a call whose first argument is not a
                // column all count rows, and such a call on a virtual folder is rejected below.
                // Only the first argument is inspected.
                boolean countsRows = true;
                if (args.size() > 0 && args.get(0) instanceof ColumnRef) {
                    String argName = ((ColumnRef)args.get(0)).getName();
                    if (!Settings.equalsIgnoreCase(argName, "*")) {
                        countsRows = false;
                        // The check uses bare-name metadata, so a measure column of any loaded
                        // table is rejected here, qualified or not.
                        if (isMeasureColumn(metadata.get(argName))) {
                            throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x60001,
                                "Cannot apply " + fn.getName() + " to '[" + argName
                                    + "]' because it is already an aggregated measure."));
                        }
                    }
                }
                if (countsRows && virtualFolder) {
                    throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x60001,
                        "Cannot perform " + fn.getName() + " on a virtual folder table."));
                }
            }
        }

        boolean fromIsMeasures = Settings.equalsIgnoreCase("Measures", tableName);
        boolean joinsMeasures = hasJoins && hasMeasuresJoin(select);
        boolean leftJoin = hasJoins && hasLeftJoin(select);
        boolean selectsMeasure = false;
        // This is computed only when neither the FROM table nor any join is Measures. In those
        // cases the SUMMARIZECOLUMNS branch is taken anyway.
        if (!fromIsMeasures && !joinsMeasures) {
            for (int i = 0; i < dataColumns.size(); i++) {
                if (isMeasureColumn(metadata.get(dataColumns.get(i).getName()))) {
                    selectsMeasure = true;
                    break;
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        // With no Measures table, no GROUP BY and no measure column selected, the query is built
        // from table rows. With joins, the checks run in order: SUMMARIZECOLUMNS for aggregates,
        // ADDCOLUMNS for any LEFT join, GENERATE when every join is CROSS, and NATURALINNERJOIN
        // otherwise. A LEFT join among CROSS joins therefore goes to ADDCOLUMNS.
        if (!fromIsMeasures && !joinsMeasures && !hasGroupBy && !selectsMeasure) {
            if (hasJoins) {
                if (functionColumns.size() > 0) {
                    buildSummarizeQuery(builder, select, tableName, dataColumns, functionColumns, metadata,
                        includeQualifiedName, hasJoins);
                }
                else if (leftJoin) {
                    buildAddColumnsQuery(builder, select, tableName, dataColumns, functionColumns, metadata,
                        includeQualifiedName, hasJoins);
                }
                else if (allCrossJoins(select)) {
                    buildGenerateQuery(builder, select, tableName, dataColumns, metadata,
                        includeQualifiedName, distinct);
                }
                else {
                    buildNaturalJoinQuery(builder, select, tableName, dataColumns, metadata,
                        includeQualifiedName, distinct);
                }
            }
            else if (functionColumns.size() > 0 && dataColumns.size() == 0) {
                buildRowQuery(builder, select, tableName, functionColumns, metadata, includeQualifiedName);
            }
            else {
                buildSelectColumnsQuery(builder, select, tableName, dataColumns, functionColumns, metadata,
                    includeQualifiedName, selectsWholeTable, distinct);
            }
        }
        else if (leftJoin && !fromIsMeasures && !joinsMeasures && !selectsMeasure) {
            buildAddColumnsQuery(builder, select, tableName, dataColumns, functionColumns, metadata,
                includeQualifiedName, hasJoins);
        }
        else {
            buildSummarizeQuery(builder, select, tableName, dataColumns, functionColumns, metadata,
                includeQualifiedName, hasJoins);
        }
        query = builder.toString();
    }

    ///  Single-table query: SELECTCOLUMNS over the (filtered) table,
    ///  optionally wrapped in DISTINCT and TOPN.

    private void buildSelectColumnsQuery(StringBuilder sb, SelectStatement select, String tableName,
            List<ColumnRef> columns, List<FunctionCall> functionColumns,
            Hashtable<String, ColumnMetadata> metadata, boolean includeQualifiedName,
            boolean wholeTable, boolean distinct) throws QueryException {
        // ORDER BY columns missing from the SELECT list must be
        // projected too.
        List<ColumnRef> orderColumns = new ArrayList<ColumnRef>();
        for (int i = 0; i < select.getOrderBy().size(); i++) {
            Expression oe = ((OrderItem)select.getOrderBy().get(i)).getExpression();
            // An ORDER BY column counts as selected by its name alone, case-insensitive, whatever
            // table it belongs to.
            if (oe instanceof ColumnRef && !(oe instanceof FunctionCall)) {
                ColumnRef oc = (ColumnRef)oe;
                boolean selected = false;
                for (ColumnRef col : columns) {
                    if (Settings.equalsIgnoreCase(col.getName(), oc.getName())) {
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    orderColumns.add(oc);
                }
            }
        }
        // A bare table reference cannot carry extra ORDER BY columns, so the whole-table shortcut
        // is dropped when any must be projected.
        if (orderColumns.size() > 0) {
            wholeTable = false;
        }

        int limit = select.getLimit();
        int offset = select.getOffset();
        // TOPN has no skip argument, so it is asked for limit plus offset rows, and the offset
        // itself is not applied in the DAX text. Example: LIMIT 10 OFFSET 5 gives TOPN(15, ...). A
        // limit of 0 or less gives no TOPN at all, whatever the offset.
        int topCount = limit > 0 ? offset > 0 ? limit + offset : limit : 0;
        boolean hasOrderBy = select.getOrderBy().size() > 0;
        boolean hasTop = topCount > 0;
        String tableRef = "'" + escapeSingleQuote(tableName) + "'";
        String filter = null;
        if (select.getWhere() != null) {
            filter = buildFilter(select.getWhere(), tableName, metadata);
        }
        String source;
        if (filter != null) {
            source = "FILTER(\r\n    " + tableRef + ",\r\n    " + filter + "\r\n  )";
        }
        else {
            source = tableRef;
        }
        // The bare table is emitted only when every column is selected with no filter, no
        // aggregate and no TOPN. Otherwise the columns go through SELECTCOLUMNS.
        boolean plainTable = wholeTable && filter == null && functionColumns.size() == 0 && !hasTop;

        sb.append("EVALUATE\r\n");
        if (hasTop) {
            sb.append("TOPN(").append(topCount).append(",\r\n");
        }
        // DISTINCT sits inside TOPN, so duplicates are removed before rows are counted.
        if (distinct) {
            sb.append("DISTINCT(\r\n");
        }
        if (plainTable) {
            sb.append("  ").append(tableRef);
            for (ColumnRef col : columns) {
                String name = col.getName();
                // The bare table keeps the model's column names, so each 'Table'[Column] form is
                // mapped to its own name.
                addNameMapping("'" + escapeSingleQuote(tableName) + "'[" + name + "]", name);
            }
        }
        else if (columns.size() <= 0 && functionColumns.size() <= 0 && orderColumns.size() <= 0) {
            sb.append("  ").append(source);
        }
        else {
            sb.append("  SELECTCOLUMNS(\r\n");
            sb.append("    ").append(source);
            for (ColumnRef col : columns) {
                String colExpr = columnExpression(col, tableName, metadata);
                String alias = Settings.firstNonEmpty(col.getAlias(), col.getName());
                sb.append(",\r\n    \"").append(escapeDoubleQuote(alias)).append("\", ").append(colExpr);
                addNameMapping("[" + alias + "]", alias);
            }
            for (ColumnRef col : orderColumns) {
                String colExpr = columnExpression(col, tableName, metadata);
                String name = col.getName();
                sb.append(",\r\n    \"").append(escapeDoubleQuote(name)).append("\", ").append(colExpr);
                addNameMapping("[" + name + "]", name);
            }
            for (FunctionCall fn : functionColumns) {
                String alias = Settings.firstNonEmpty(fn.getAlias(), fn.getName());
                // Aggregates in this form are emitted as a reference to [alias], not through
                // measureExpression.
                sb.append(",\r\n    \"").append(escapeDoubleQuote(alias)).append("\", [").append(alias).append("]");
                addNameMapping("[" + alias + "]", alias);
            }
            sb.append("\r\n  )");
        }
        if (distinct) {
            sb.append("\r\n)");
        }
        // The sort order is given to TOPN to pick which rows are kept, and again to ORDER BY to
        // order the output. appendTopNOrder uses [Alias] names, which match the names projected by
        // SELECTCOLUMNS above.
        if (hasTop && hasOrderBy) {
            // TOPN takes the sort order as its own arguments.
            appendTopNOrder(sb, select);
            sb.append("\r\n)");
            appendOrderBy(sb, select, tableName, metadata, true, functionColumns, null);
        }
        else if (hasTop) {
            sb.append("\r\n)");
        }
        else {
            appendOrderBy(sb, select, tableName, metadata, true, functionColumns, null);
        }
        sb.append("\r\n");
    }

    ///  Append the ORDER BY items as TOPN's sort-order arguments:
    ///  [Alias] for a column, then DESC or ASC.

    private void appendTopNOrder(StringBuilder sb, SelectStatement select) {
        sb.append(",\r\n  ");
        for (int i = 0; i < select.getOrderBy().size(); i++) {
            OrderItem oi = (OrderItem)select.getOrderBy().get(i);
            if (i > 0) {
                sb.append(", ");
            }
            Expression oe = oi.getExpression();
            // A column is referenced by its alias or name, so the ORDER BY item must name a
            // projected column. Other expressions are written as their SQL text.
            if (oe instanceof ColumnRef) {
                String alias = Settings.firstNonEmpty(((ColumnRef)oe).getAlias(),
                    ((ColumnRef)oe).getName());
                sb.append("[").append(alias).append("]");
            }
            else {
                sb.append(oe.toString());
            }
            sb.append(", ").append(oi.getDirection() == SortDirection.Desc ? "DESC" : "ASC");
        }
    }

    ///  Aggregating query: SUMMARIZECOLUMNS with group columns,
    ///  per-table WHERE filters, measures and aggregates, wrapped
    ///  in FILTER when there is a HAVING clause.

    private void buildSummarizeQuery(StringBuilder sb, SelectStatement select, String tableName,
            List<ColumnRef> columns, List<FunctionCall> functionColumns,
            Hashtable<String, ColumnMetadata> metadata, boolean includeQualifiedName,
            boolean qualifyNames) throws QueryException {
        boolean hasGroupBy = select.getGroupBy().size() > 0;
        List<ColumnRef> groupColumns = new ArrayList<ColumnRef>();
        List<ColumnRef> measureColumns = new ArrayList<ColumnRef>();
        if (hasGroupBy) {
            for (Expression item : select.getGroupBy()) {
                if (item instanceof PlainColumn) {
                    groupColumns.add((ColumnRef)item);
                }
            }
        }
        for (ColumnRef col : columns) {
            // A column is a measure when it resolves to the Measures table or its metadata says
            // so. Measures are emitted as named [Column] values, never as group columns.
            boolean isMeasure = Settings.equalsIgnoreCase(resolveTableName(col, select, tableName), "Measures");
            if (!isMeasure && isMeasureColumn(metadata.get(col.getName()))) {
                isMeasure = true;
            }
            if (isMeasure) {
                measureColumns.add(col);
                continue;
            }
            // With GROUP BY, only the GROUP BY columns are grouped on. Selected non-measure
            // columns that GROUP BY does not list do not appear in the output.
            if (!hasGroupBy) {
                groupColumns.add(col);
            }
        }

        String having = null;
        if (select.getHaving() != null) {
            having = buildFilter(select.getHaving(), functionColumns, tableName, metadata);
        }
        Hashtable<String, String> filters = null;
        ArrayList<String> filterTables = null;
        if (select.getWhere() != null) {
            filters = new Hashtable<String, String>();
            filterTables = new ArrayList<String>();
            collectFilters(select.getWhere(), select, tableName, metadata, filters, filterTables);
        }

        boolean hasHaving = having != null;
        // Arguments are indented one level deeper when SUMMARIZECOLUMNS is wrapped in FILTER for
        // HAVING.
        String indent = hasHaving ? "        " : "    ";
        if (hasHaving) {
            sb.append("EVALUATE\r\nFILTER(\r\n    SUMMARIZECOLUMNS(\r\n");
        }
        else {
            sb.append("EVALUATE\r\nSUMMARIZECOLUMNS(\r\n");
        }
        boolean needsSeparator = false;
        for (int i = 0; i < groupColumns.size(); i++) {
            ColumnRef col = groupColumns.get(i);
            String colExpr = columnExpression(col, tableName, metadata);
            if (needsSeparator) {
                sb.append(",\r\n");
            }
            sb.append(indent).append(colExpr);
            // The GROUP BY item is matched to its SELECT column so that the result name uses the
            // SELECT alias when there is one.
            addNameMapping(colExpr, qualifiedName(resolveColumn(col, columns, select, tableName), qualifyNames));
            needsSeparator = true;
        }
        // Each table's WHERE conditions become one FILTER('Table', ...) argument of
        // SUMMARIZECOLUMNS, in the order the tables first appear in the WHERE clause.
        if (filterTables != null) {
            for (int i = 0; i < filterTables.size(); i++) {
                String table = filterTables.get(i);
                String condition = filters.get(table);
                if (needsSeparator) {
                    sb.append(",\r\n");
                }
                sb.append(indent).append("FILTER('").append(escapeSingleQuote(table)).append("', ")
                    .append(condition).append(")");
                needsSeparator = true;
            }
        }
        for (int i = 0; i < measureColumns.size(); i++) {
            ColumnRef col = measureColumns.get(i);
            String name = col.getName();
            String alias = Settings.firstNonEmpty(col.getAlias(), name);
            if (needsSeparator) {
                sb.append(",\r\n");
            }
            sb.append(indent).append("\"").append(escapeDoubleQuote(alias)).append("\", [").append(name).append("]");
            addNameMapping("[" + alias + "]", qualifiedName(col, qualifyNames));
            needsSeparator = true;
        }
        for (int i = 0; i < functionColumns.size(); i++) {
            FunctionCall fn = functionColumns.get(i);
            String fnExpr = measureExpression(fn, tableName, metadata);
            String alias = Settings.firstNonEmpty(fn.getAlias(), fn.getName());
            if (needsSeparator) {
                sb.append(",\r\n");
            }
            sb.append(indent).append("\"").append(escapeDoubleQuote(alias)).append("\", ").append(fnExpr);
            addNameMapping("[" + alias + "]", alias);
            needsSeparator = true;
        }
        if (hasHaving) {
            // Closes SUMMARIZECOLUMNS and adds the HAVING condition as FILTER's second argument.
            sb.append("\r\n    ),\r\n    ").append(having).append("\r\n)");
        }
        else {
            sb.append("\r\n)");
        }
        // ORDER BY names that match a measure column or an aggregate alias are written as [name].
        // Other columns are written as full column references, because SUMMARIZECOLUMNS keeps
        // group columns under their model names.
        appendOrderBy(sb, select, tableName, metadata, false, functionColumns, measureColumns);
        sb.append("\r\n");
    }

    ///  Aggregates without any columns: a single ROW, each aggregate
    ///  wrapped in CALCULATE when there is a WHERE filter.

    private void buildRowQuery(StringBuilder sb, SelectStatement select, String tableName,
            List<FunctionCall> functionColumns, Hashtable<String, ColumnMetadata> metadata,
            boolean includeQualifiedName) throws QueryException {
        String filter = null;
        if (select.getWhere() != null) {
            filter = buildFilter(select.getWhere(), tableName, metadata);
        }
        sb.append("EVALUATE\r\n");
        sb.append("  ROW(\r\n");
        for (int i = 0; i < functionColumns.size(); i++) {
            FunctionCall fn = functionColumns.get(i);
            String fnExpr = measureExpression(fn, tableName, metadata);
            if (filter != null) {
                // Each aggregate gets its own CALCULATE with the same FILTER over the FROM table.
                // Example: CALCULATE(SUM('Sales'[Amount]), FILTER('Sales', 'Sales'[Qty] > 5)).
                fnExpr = "CALCULATE(" + fnExpr + ", FILTER('" + escapeSingleQuote(tableName) + "', " + filter + "))";
            }
            String alias = Settings.firstNonEmpty(fn.getAlias(), fn.getName());
            sb.append("    \"").append(escapeDoubleQuote(alias)).append("\", ").append(fnExpr);
            addNameMapping("[" + alias + "]", alias);
            // A comma goes only between items, never after the last one.
            if (i < functionColumns.size() - 1) {
                sb.append(",");
            }
            sb.append("\r\n");
        }
        sb.append("  )\r\n");
    }

    ///  LEFT JOIN query: ADDCOLUMNS over the grouped values with
    ///  each aggregate evaluated through CALCULATE.

    private void buildAddColumnsQuery(StringBuilder sb, SelectStatement select, String tableName,
            List<ColumnRef> columns, List<FunctionCall> functionColumns,
            Hashtable<String, ColumnMetadata> metadata, boolean includeQualifiedName,
            boolean qualifyNames) throws QueryException {
        // The WHERE clause is recorded as unsupported and left out of the query text.
        if (select.getWhere() != null) {
            // This form has no place for the WHERE clause.
            unsupported.add(select.getWhere());
        }
        sb.append("EVALUATE\r\n");
        sb.append("ADDCOLUMNS(\r\n");
        List<ColumnRef> groupColumns = new ArrayList<ColumnRef>();
        for (Expression item : select.getGroupBy()) {
            if (item instanceof PlainColumn) {
                groupColumns.add((ColumnRef)item);
            }
        }
        if (select.getGroupBy().size() == 0) {
            // Without GROUP BY, the selected data columns are the group columns.
            groupColumns.addAll(columns);
        }
        // One column uses VALUES. Several columns use SUMMARIZE over the FROM table, even when a
        // column belongs to a joined table.
        if (groupColumns.size() == 1) {
            ColumnRef col = groupColumns.get(0);
            String colExpr = columnExpression(col, tableName, metadata);
            sb.append("    VALUES(").append(colExpr).append(")");
            addNameMapping(colExpr, qualifiedName(resolveColumn(col, columns, select, tableName), qualifyNames));
        }
        else {
            sb.append("    SUMMARIZE('").append(escapeSingleQuote(tableName)).append("'");
            for (int i = 0; i < groupColumns.size(); i++) {
                ColumnRef col = groupColumns.get(i);
                String colExpr = columnExpression(col, tableName, metadata);
                sb.append(", ").append(colExpr);
                addNameMapping(colExpr, qualifiedName(resolveColumn(col, columns, select, tableName), qualifyNames));
            }
            sb.append(")");
        }
        for (int i = 0; i < functionColumns.size(); i++) {
            FunctionCall fn = functionColumns.get(i);
            String fnExpr = measureExpression(fn, tableName, metadata);
            String alias = Settings.firstNonEmpty(fn.getAlias(), fn.getName());
            // CALCULATE turns each row of VALUES or SUMMARIZE into a filter, so each aggregate is
            // evaluated per group row.
            sb.append(",\r\n    \"").append(escapeDoubleQuote(alias)).append("\", CALCULATE(").append(fnExpr).append(")");
            addNameMapping("[" + alias + "]", alias);
        }
        sb.append("\r\n)");
        appendOrderBy(sb, select, tableName, metadata, false, functionColumns, null);
        sb.append("\r\n");
    }

    ///  Inner join query: SELECTCOLUMNS over nested NATURALINNERJOIN
    ///  calls of all joined tables.

    private void buildNaturalJoinQuery(StringBuilder sb, SelectStatement select, String tableName,
            List<ColumnRef> columns, Hashtable<String, ColumnMetadata> metadata,
            boolean includeQualifiedName, boolean distinct) throws QueryException {
        ArrayList<String> tables = new ArrayList<String>();
        tables.add("'" + escapeSingleQuote(tableName) + "'");
        for (JoinItem join = select.getTable().getJoin(); join != null; join = join.getTable().getJoin()) {
            tables.add("'" + escapeSingleQuote(join.getTable().getName()) + "'");
        }
        String source = tables.get(0);
        for (int i = 1; i < tables.size(); i++) {
            // Tables are joined left to right. For A, B, C the source is
            // NATURALINNERJOIN(NATURALINNERJOIN('A', 'B'), 'C').
            source = "NATURALINNERJOIN(" + source + ", " + tables.get(i) + ")";
        }
        // buildFilter returns null when there is no WHERE clause, leaving the source unfiltered.
        String filter = buildFilter(select.getWhere(), tableName, metadata);
        if (filter != null) {
            source = "FILTER(" + source + ", " + filter + ")";
        }
        // This is the same row count as the single-table form, but a negative offset counts as 0.
        // Example: limit 10 with offset -3 gives TOPN(10, ...), and limit 10 with offset 4 gives
        // TOPN(14, ...).
        int topCount = select.getLimit() > 0 ? select.getLimit() + Math.max(select.getOffset(), 0) : 0;
        sb.append("EVALUATE\r\n");
        if (topCount > 0) {
            sb.append("TOPN(").append(topCount).append(",\r\n");
        }
        if (distinct) {
            sb.append("DISTINCT(\r\n");
        }
        sb.append("SELECTCOLUMNS(\r\n");
        sb.append("    ").append(source);
        for (ColumnRef col : columns) {
            String colExpr = columnExpression(col, tableName, metadata);
            String alias = Settings.firstNonEmpty(col.getAlias(), col.getName());
            sb.append(",\r\n    \"").append(escapeDoubleQuote(alias)).append("\", ").append(colExpr);
            // Result names here are table-qualified whenever the column has a qualifier,
            // regardless of includeQualifiedName.
            addNameMapping("[" + alias + "]", qualifiedName(col, true));
        }
        sb.append("\r\n)");
        if (distinct) {
            sb.append("\r\n)");
        }
        if (topCount > 0) {
            if (select.getOrderBy().size() > 0) {
                appendTopNOrder(sb, select);
            }
            sb.append("\r\n)");
        }
        appendOrderBy(sb, select, tableName, metadata, true, null, null);
        sb.append("\r\n");
    }

    ///  Cross join query: GENERATE over one SELECTCOLUMNS per table.
    ///  Columns from a single table fall back to the SELECTCOLUMNS form.

    private void buildGenerateQuery(StringBuilder sb, SelectStatement select, String tableName,
            List<ColumnRef> columns, Hashtable<String, ColumnMetadata> metadata,
            boolean includeQualifiedName, boolean distinct) throws QueryException {
        Hashtable<String, ArrayList<ColumnRef>> columnsByTable = new Hashtable<String, ArrayList<ColumnRef>>();
        ArrayList<String> tables = new ArrayList<String>();
        for (ColumnRef col : columns) {
            // Columns are grouped by resolved table in order of first appearance, and GENERATE
            // lists the tables in that order.
            String table = resolveTableName(col, select, tableName);
            if (!columnsByTable.containsKey(table)) {
                columnsByTable.put(table, new ArrayList<ColumnRef>());
                tables.add(table);
            }
            columnsByTable.get(table).add(col);
        }
        // With fewer than two distinct tables, the single-table form is used, without aggregates
        // and without the whole-table shortcut.
        if (tables.size() < 2) {
            buildSelectColumnsQuery(sb, select, tableName, columns, new ArrayList<FunctionCall>(), metadata,
                includeQualifiedName, false, distinct);
            return;
        }
        Hashtable<String, String> filters = new Hashtable<String, String>();
        if (select.getWhere() != null) {
            collectFilters(select.getWhere(), select, tableName, metadata, filters, new ArrayList<String>());
        }
        sb.append("EVALUATE\r\n");
        if (distinct) {
            sb.append("DISTINCT(\r\n");
        }
        sb.append("GENERATE(\r\n");
        for (int i = 0; i < tables.size(); i++) {
            String table = tables.get(i);
            ArrayList<ColumnRef> tableColumns = columnsByTable.get(table);
            if (i > 0) {
                sb.append(",\r\n");
            }
            // Filter keys come from the same resolveTableName call as the column groups, so a
            // table's conditions attach to its own SELECTCOLUMNS.
            sb.append("    SELECTCOLUMNS(").append(filters.containsKey(table) ? "FILTER('" + escapeSingleQuote(table) + "', "
                + filters.get(table) + ")" : "'" + escapeSingleQuote(table) + "'");
            for (int j = 0; j < tableColumns.size(); j++) {
                ColumnRef col = tableColumns.get(j);
                String alias = Settings.firstNonEmpty(col.getAlias(), col.getName());
                sb.append(", \"").append(escapeDoubleQuote(alias)).append("\", '").append(escapeSingleQuote(table))
                    .append("'[").append(col.getName()).append("]");
                addNameMapping("[" + alias + "]", qualifiedName(col, true));
            }
            sb.append(")");
        }
        sb.append("\r\n)");
        if (distinct) {
            sb.append("\r\n)");
        }
        appendOrderBy(sb, select, tableName, metadata, true, null, null);
        sb.append("\r\n");
    }

    ///  True when any joined table is the Measures folder.

    private boolean hasMeasuresJoin(SelectStatement select) {
        for (JoinItem join = select.getTable().getJoin(); join != null; join = join.getTable().getJoin()) {
            if (Settings.equalsIgnoreCase(join.getTable().getName(), "Measures")) {
                return true;
            }
        }
        return false;
    }

    ///  True when any join is a LEFT join.

    private boolean hasLeftJoin(SelectStatement select) {
        for (JoinItem join = select.getTable().getJoin(); join != null; join = join.getTable().getJoin()) {
            if (join.getJoinType() == JoinType.LEFT) {
                return true;
            }
        }
        return false;
    }

    ///  True when every join is a CROSS join.

    private boolean allCrossJoins(SelectStatement select) {
        for (JoinItem join = select.getTable().getJoin(); join != null; join = join.getTable().getJoin()) {
            if (join.getJoinType() != JoinType.CROSS) {
                return false;
            }
        }
        // With no joins at all this returns true. It is only called when a join exists.
        return true;
    }

    //
    //  Metadata helpers
    //

    ///  Determine whether a column is a measure from its metadata.

    private static boolean isMeasureColumn(ColumnMetadata col) {
        if (col == null)
            return false;
        // Either property marks a measure. A column with no metadata entry is never a measure.
        return Settings.equalsIgnoreCase("true",
            col.getProperty("other:ismeasure"))
            || Settings.equalsIgnoreCase("Measure",
                col.getProperty("other:olaptype"));
    }

    //
    //  Filter collection and building
    //

    ///  Flatten a WHERE clause into conditions, group them by the
    ///  table they reference, and join each group with &&. The
    ///  results are stored in the filterMap with insertion order
    ///  preserved in filterOrder.

    private void collectFilters(Expression expr,
                                   SelectStatement select, String tableName,
                                   Hashtable<String, ColumnMetadata> metadata,
                                   Hashtable<String, String> filterMap,
                                   ArrayList<String> filterOrder) throws QueryException {
        Hashtable<String, ArrayList<String>> groups =
            new Hashtable<String, ArrayList<String>>();
        ArrayList<String> order = new ArrayList<String>();

        // Recursively flatten AND-connected expressions into
        // individual leaf conditions.
        collectFilter(expr, select, tableName, metadata, groups, order);

        // Join each group of conditions with && to form the
        // FILTER argument.
        for (int i = 0; i < order.size(); i++) {
            String key = order.get(i);
            ArrayList<String> parts = groups.get(key);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < parts.size(); j++) {
                if (j > 0) sb.append(" && ");
                sb.append(parts.get(j));
            }
            filterMap.put(key, sb.toString());
            filterOrder.add(key);
        }
    }

    ///  Recursively flatten an expression tree into a list of
    ///  individual filter conditions.

    private void collectFilter(Expression expr,
                                  SelectStatement select, String tableName,
                                  Hashtable<String, ColumnMetadata> metadata,
                                  Hashtable<String, ArrayList<String>> groups,
                                  ArrayList<String> order) throws QueryException {
        // An AND expression is split into its two operands.
        if (expr instanceof LogicalExpr) {
            LogicalExpr logical = (LogicalExpr)expr;
            // Only AND is split. An OR, together with everything below it, stays one condition.
            if (logical.getOperator() == LogicalOperator.And) {
                collectFilter(logical.getLeft(), select, tableName,
                    metadata, groups, order);
                collectFilter(logical.getRight(), select, tableName,
                    metadata, groups, order);
                return;
            }
        }

        // Leaf condition: render it to DAX text and group by the
        // table it references.
        String filterText = buildFilter(expr, tableName, metadata);
        // A condition that cannot be converted is dropped here, because buildFilter has already
        // recorded it in unsupported.
        if (filterText == null)
            return;

        // An OR or NOT condition is grouped under the table of its left-most comparison.
        // Conditions of any other kind fall back to the FROM table.
        String tableKey =
            filterTableName(expr, select, tableName);

        if (!groups.containsKey(tableKey)) {
            groups.put(tableKey, new ArrayList<String>());
            order.add(tableKey);
        }
        groups.get(tableKey).add(filterText);
    }

    ///  Extract the table name from an expression's column reference.

    private String filterTableName(Expression expr,
        SelectStatement select, String tableName) {
        if (expr instanceof ComparisonExpr) {
            ComparisonExpr comp = (ComparisonExpr)expr;
            if (comp.getLeft() instanceof ColumnRef) {
                return resolveTableName(
                    (ColumnRef)comp.getLeft(), select, tableName);
            }
        }
        else if (expr instanceof LogicalExpr) {
            LogicalExpr lg = (LogicalExpr)expr;
            return filterTableName(
                lg.getLeft(), select, tableName);
        }
        else if (expr instanceof NotExpr) {
            NotExpr ne = (NotExpr)expr;
            return filterTableName(
                ne.getOperand(), select, tableName);
        }
        return tableName;
    }

    ///  Build a DAX filter from a HAVING expression. Aggregates
    ///  become [Alias] references when a matching function exists
    ///  in functionColumns, otherwise an inline DAX expression.

    private String buildFilter(Expression expr,
                                  List<FunctionCall> functionColumns, String tableName,
                                  Hashtable<String, ColumnMetadata> metadata) throws QueryException {
        if (expr instanceof ComparisonExpr) {
            ComparisonExpr comp = (ComparisonExpr)expr;
            String left;

            // Resolve the left operand: aggregates become [Alias]
            // references, plain columns become quoted column refs.
            if (comp.getLeft() instanceof FunctionCall) {
                FunctionCall func = (FunctionCall)comp.getLeft();
                String alias =
                    findMatchingMeasure(func, functionColumns);
                if (alias != null)
                    left = "[" + alias + "]";
                else
                    left = measureExpression(func,
                        tableName, metadata);
            }
            else {
                left = operand(comp.getLeft(), tableName, metadata);
            }

            String op = operatorSymbol(comp.getOperator());
            // IN, NOT IN, IS, LIKE and other operators without a symbol drop the comparison.
            // Unlike the WHERE form, this method adds nothing to unsupported.
            if (op == null)
                return null;

            // No column type is passed, so a string literal is always quoted, even one holding a
            // number.
            String right = toLiteral(comp.getRight());
            return left + " " + op + " " + right;
        }
        else if (expr instanceof LogicalExpr) {
            LogicalExpr logical = (LogicalExpr)expr;
            String l = buildFilter(logical.getLeft(), functionColumns,
                tableName, metadata);
            String r = buildFilter(logical.getRight(), functionColumns,
                tableName, metadata);

            // When only one side converts, that side is used alone.
            if (l == null && r == null) return null;
            if (l == null) return r;
            if (r == null) return l;

            String lop = (logical.getOperator()
                      == LogicalOperator.Or)
                          ? " || " : " && ";
            return "(" + l + lop + r + ")";
        }

        return null;
    }

    ///  Find a FunctionCall column that is the same call (function and
    ///  arguments) as the given function. Returns the alias, or null if not found.

    private String findMatchingMeasure(FunctionCall func,
        List<FunctionCall> functionColumns) {
        String name = func.getText();
        for (int i = 0;
                 i < functionColumns.size(); i++) {
            FunctionCall fc = functionColumns.get(i);
            // Calls are compared on their full text, case-insensitive, so SUM(a) and SUM(b) do not
            // match. With no alias, the name falls back to the function name.
            if (Settings.equalsIgnoreCase(name, fc.getText())) {
                return Settings.firstNonEmpty(fc.getAlias(), fc.getName());
            }
        }
        return null;
    }

    //
    //  ORDER BY
    //

    ///  Append ORDER BY items.
    ///  Function columns become [Alias]; columns matching an alias of
    ///  functionColumns or aggregateColumns become [Column]; otherwise
    ///  [Alias] when includeQualifiedName is set, [Column] for the
    ///  Measures table, else the full column expression.

    private void appendOrderBy(StringBuilder sb, SelectStatement select, String tableName,
            Hashtable<String, ColumnMetadata> metadata, boolean includeQualifiedName, List<FunctionCall> functionColumns, List<ColumnRef> aggregateColumns) throws QueryException {
        ExpressionList orderBy = select.getOrderBy();
        if (orderBy.size() <= 0) return;

        HashSet<String> aliasSet = new HashSet<String>();
        if (functionColumns != null) {
            for (int i = 0; i < functionColumns.size(); i++) {
                FunctionCall fc = functionColumns.get(i);
                aliasSet.add(Settings.toLowerCase(Settings.firstNonEmpty(fc.getAlias(), fc.getName())));
            }
        }
        if (aggregateColumns != null) {
            for (int i = 0; i < aggregateColumns.size(); i++) {
                ColumnRef rc = aggregateColumns.get(i);
                aliasSet.add(Settings.toLowerCase(Settings.firstNonEmpty(rc.getAlias(), rc.getName())));
            }
        }

        sb.append("\r\nORDER BY\r\n");
        for (int i = 0; i < orderBy.size(); i++) {
            OrderItem oi = (OrderItem)orderBy.get(i);
            if (i > 0) sb.append(",\r\n");
            sb.append("  ");

            Expression oe = oi.getExpression();
            if (oe instanceof FunctionCall) {
                // ORDER BY for a function column → [Alias] reference.
                FunctionCall fn = (FunctionCall)oe;
                String alias = null;
                if (functionColumns != null) {
                    alias = findMatchingMeasure(fn, functionColumns);
                }
                if (alias == null) {
                    // An aggregate not found in functionColumns falls back to its own alias or
                    // function name.
                    alias = Settings.firstNonEmpty(fn.getAlias(), fn.getName());
                }
                sb.append("[").append(alias).append("]");
            }
            else if (oe instanceof ColumnRef) {
                ColumnRef oc = (ColumnRef)oe;
                String ocName = oc.getName();

                // Check if this column matches a SELECT alias.
                if (aliasSet.contains(
                        Settings.toLowerCase(ocName))) {
                    // Names that match an aggregate or measure alias are output columns, so they
                    // are referenced as [name]. The match is case-insensitive.
                    sb.append("[").append(ocName)
                        .append("]");
                }
                else if (includeQualifiedName) {
                    // Refer to the projected alias.
                    String aliasName = Settings.firstNonEmpty(oc.getAlias(), ocName);
                    // Callers pass true for forms that project named columns with SELECTCOLUMNS,
                    // so ORDER BY refers to the projected name.
                    sb.append("[").append(aliasName)
                        .append("]");
                }
                else {
                    // Not an alias — fall back to raw
                    // column reference; columns of the
                    // Measures table use the [Col] form.
                    String ctbl = resolveTableName(oc, select, tableName);
                    if (Settings.equalsIgnoreCase(ctbl, "Measures")) {
                        sb.append("[").append(ocName)
                            .append("]");
                    }
                    else {
                        sb.append(columnExpression(oc,
                            tableName, metadata));
                    }
                }
            }
            else {
                sb.append(oe.toString());
            }

            sb.append(
                (oi.getDirection() == SortDirection.Desc)
                    ? " DESC" : " ASC");
        }
    }

    //
    //  Value rendering
    //

    ///  Build a DAX FILTER expression from a SQL WHERE expression.

    private String buildFilter(Expression expr,
        String tableName,
        Hashtable<String, ColumnMetadata> metadata) throws QueryException {
        if (expr == null)
            return null;

        // Logical expressions (AND / OR) produce nested
        // parenthesized filters.
        if (expr instanceof LogicalExpr) {
            LogicalExpr logical = (LogicalExpr)expr;
            String l = buildFilter(logical.getLeft(), tableName, metadata);
            String r = buildFilter(logical.getRight(), tableName, metadata);

            // When only one side converts, that side is used alone. The other side has already
            // been recorded in unsupported.
            if (l == null && r == null)
                return null;
            if (l == null)
                return r;
            if (r == null)
                return l;

            String lop = (logical.getOperator()
                      == LogicalOperator.Or)
                          ? " || " : " && ";
            return "(" + l + lop + r + ")";
        }

        // NOT is unary — wraps the child filter in NOT().
        if (expr instanceof NotExpr) {
            NotExpr notExpr = (NotExpr)expr;
            String inner = buildFilter(notExpr.getOperand(), tableName, metadata);
            return (inner == null) ? null
                                    : "NOT(" + inner + ")";
        }

        // IN SUBQUERY can be converted when it has a projected column.
        if (expr instanceof InSubqueryExpr) {
            InSubqueryExpr insub =
                (InSubqueryExpr)expr;

            Query subQueryExpr = insub.getQuery();
            if (subQueryExpr instanceof SelectStatement) {
                SelectStatement subquery =
                    (SelectStatement)subQueryExpr;
                // Subqueries with no projected columns are
                // not supported.
                if (subquery.getColumns().isEmpty()) {
                    unsupported.add(expr);
                    return null;
                }

                String subTable =
                    subquery.getTable().getName();
                String leftExpr = operand(insub.getLeft(),
                    tableName, metadata);

                // Build the body FILTER() for the subquery.
                String subBody = null;
                // The subquery's conditions get empty metadata, so there are no types and string
                // literals are quoted, and no measure or unique-name lookups happen. Qualified
                // columns still resolve through the outer statement, and unqualified ones default
                // to the subquery's table.
                if (subquery.getWhere() != null) {
                    subBody = buildFilter(
                        subquery.getWhere(), subTable,
                        new Hashtable<String, ColumnMetadata>());
                }

                String subTableExpr;
                if (subBody != null) {
                    subTableExpr = "FILTER('"
                        + escapeSingleQuote(subTable)
                        + "', " + subBody + ")";
                }
                else {
                    subTableExpr = "'"
                        + escapeSingleQuote(subTable)
                        + "'";
                }

                // Extract the first projected column name and
                // build a reference to it.
                String subCol =
                    ((ColumnRef)subquery.getColumns().get(0)).getName();
                String subColRef = "'"
                    + escapeSingleQuote(subTable)
                    + "'[" + subCol + "]";
                boolean notIn =
                    (insub.getOperator()
                              == ComparisonOperator.NOT_IN);

                // Example: 'Sales'[Region] IN SELECTCOLUMNS('Regions', "Name", 'Regions'[Name]).
                // NOT IN wraps this in NOT(...).
                String inExpr = leftExpr
                    + " IN SELECTCOLUMNS("
                    + subTableExpr + ", \""
                    + escapeDoubleQuote(subCol) + "\", "
                    + subColRef + ")";

                if (notIn)
                    return "NOT(" + inExpr + ")";
                return inExpr;
            }
            unsupported.add(expr);
            return null;
        }

        if (expr instanceof ComparisonExpr) {
            ComparisonExpr comp = (ComparisonExpr)expr;

            // Resolve the left operand: column reference or raw
            // expression.
            String left = operand(comp.getLeft(), tableName, metadata);

            // Column type drives quoting decisions for DAX
            // literals.
            int derivedColType =
                columnType(comp.getLeft(), metadata);

            // IN/NOT IN reject subquery right operands; only
            // value lists and scalar literals are supported.
            if (comp.getOperator()
                        == ComparisonOperator.IN
                    || comp.getOperator()
                        == ComparisonOperator.NOT_IN) {
                // A subquery on a comparison's right side is left to the caller. InSubqueryExpr is
                // converted above.
                if (comp.getRight()
                        instanceof Subquery) {
                    // Subqueries go through the row-level
                    // filter path.
                    unsupported.add(expr);
                    return null;
                }

                // Build an IN { val1, val2, ... } expression
                // from a list or a single value.
                StringBuilder inSb =
                    new StringBuilder();
                if (comp.getOperator()
                        == ComparisonOperator.NOT_IN)
                    inSb.append("NOT(");
                inSb.append(left + " IN {");
                // A single value still uses braces, as in x IN {5}. NOT IN (1, 2) gives NOT(x IN
                // {1, 2}).
                if (comp.getRight()
                        instanceof ListExpr) {
                    Expression[] vals =
                        ((ListExpr)comp.getRight())
                            .getValues();
                    for (int vi = 0;
                             vi < vals.length;
                             vi++) {
                        if (vi > 0)
                            inSb.append(
                                ", ");
                        inSb.append(literal(vals[vi], derivedColType));
                    }
                } else {
                    inSb.append(literal(comp.getRight(), derivedColType));
                }
                inSb.append("}");
                if (comp.getOperator()
                        == ComparisonOperator.NOT_IN)
                    inSb.append(")");
                return inSb.toString();
            }

            // IS / IS NOT compare against BLANK().
            if (comp.getOperator() == ComparisonOperator.IS) {
                // IS and IS NOT are compared against BLANK(), whatever the right operand.
                return left + " = BLANK()";
            }
            if (comp.getOperator()
                    == ComparisonOperator.IS_NOT) {
                return left + " <> BLANK()";
            }

            // LIKE is not supported; mark for row-level
            // filtering.
            if (comp.getOperator()
                    == ComparisonOperator.LIKE) {
                unsupported.add(expr);
                return null;
            }

            // Simple binary comparison (=, <>, <, <=, >, >=).
            String right = literal(comp.getRight(), derivedColType);
            String op = operatorSymbol(comp.getOperator());
            if (op == null) {
                // Operators without a DAX symbol are recorded as unsupported.
                unsupported.add(expr);
                return null;
            }

            return left + " " + op + " " + right;
        }

        // Any other expression type is unsupported.
        unsupported.add(expr);
        return null;
    }

    ///  Format an operand for use on the left side of a DAX
    ///  comparison. Column references become [Column] or
    ///  'table'[column]; literals are rendered as DAX literals.

    private String operand(Expression expr,
        String tableName,
        Hashtable<String, ColumnMetadata> metadata) throws QueryException {
        if (expr instanceof ColumnRef) {
            return columnExpression(
                (ColumnRef)expr,
                tableName, metadata);
        }
        else if (expr instanceof Literal) {
            return toLiteral(expr);
        }
        // Any other expression is written as its SQL text.
        return expr.toString();
    }

    ///  Build a DAX column expression, resolving 'table'[col]
    ///  for qualified column refs and falling back to
    ///  metadata-based uniqueName if available.

    private String columnExpression(ColumnRef col,
        String tableName,
        Hashtable<String, ColumnMetadata> metadata) throws QueryException {
        String colName = col.getName();

        // Qualified column ref (E.g. 'orders'[amount]).
        if (col.getQualifier() != null
            && !Settings.isNullOrEmpty(col.getQualifierName())) {
            String actualTable =
                resolveTableName(col, (SelectStatement)statement, tableName);

            if (Settings.equalsIgnoreCase(actualTable,
                    "Measures")) {
                // Measures-table columns are written as [Column] without a table, since measures
                // are referenced by name.
                return "[" + colName + "]";
            }
            else {
                // A qualified Analysis Services measure reference is still a measure.
                ColumnMetadata cm =
                    metadata.get(colName);
                // The measure test uses the bare name, so it can match a measure of another loaded
                // table that has the same name.
                if (isMeasureColumn(cm))
                    return "[" + colName + "]";
                else
                    return "'"
                        + escapeSingleQuote(
                            actualTable)
                        + "'[" + colName + "]";
            }
        }

        // Unqualified column — prefer metadata uniqueName when
        // available (it already has the correct table name).
        if (metadata.containsKey(colName)) {
            ColumnMetadata cm =
                metadata.get(colName);
            if (isMeasureColumn(cm))
                return "[" + colName + "]";
            String uniqueName =
                cm.getProperty("other:leveluniquename");
            // The unique-name property is returned as stored, without escaping.
            if (!Settings.isNullOrEmpty(uniqueName))
                return uniqueName;
        }

        // Fallback: use the primary table.
        String baseTable =
            resolveTableName(col, (SelectStatement)statement, tableName);

        if (Settings.equalsIgnoreCase(baseTable, "Measures")) {
            return "[" + colName + "]";
        }
        else {
            return "'" + escapeSingleQuote(baseTable)
                + "'[" + colName + "]";
        }
    }

    ///  Render an SQL aggregate function as a DAX expression.

    private String measureExpression(FunctionCall func,
        String tableName,
        Hashtable<String, ColumnMetadata> metadata) throws QueryException {
        String fName = func.getName();
        ExpressionList args = func.getArguments();

        // COUNT
        // COUNT(DISTINCT col) → DISTINCTCOUNT(col)
        // COUNT(literal), COUNT(*) and COUNT() → COUNTROWS(table)
        // COUNT(col) → COUNT(col)
        if (Settings.equalsIgnoreCase(fName, "COUNT")) {
            if (args.size() > 0) {
                Expression arg = (Expression)args.get(0);
                // COUNT(DISTINCT col) → DISTINCTCOUNT
                if (arg instanceof FunctionCall) {
                    FunctionCall inner =
                        (FunctionCall)arg;
                    if (Settings
                            .equalsIgnoreCase(inner.getName(),
                            "DISTINCT")
                            && inner.getArguments()
                                 .size() > 0) {
                        String distCol =
                            operand(
                                (Expression)inner
                                    .getArguments()
                                    .get(
                                        0),
                                tableName,
                                metadata);
                        return
                             "DISTINCTCOUNT("
                                + distCol + ")";
                    }
                }
                // COUNT(literal) → COUNTROWS
                if (arg instanceof Literal) {
                    // COUNT of a literal counts rows of the FROM table, not of any joined table.
                    return
                        "COUNTROWS('"
                            + escapeSingleQuote(
                                tableName)
                            + "')";
                }
                // COUNT(*) → COUNTROWS
                if (arg instanceof ColumnRef) {
                    ColumnRef cr = (ColumnRef)arg;
                    if (Settings.equalsIgnoreCase(
                            cr.getName(), "*")) {
                        return "COUNTROWS('"
                            + escapeSingleQuote(
                            tableName)
                            + "')";
                    }
                }
                // COUNT(col)
                String colExpr =
                    operand(arg,
                    tableName, metadata);
                // Example: COUNT(Qty) becomes COUNT('Sales'[Qty]) when the column falls back to
                // the Sales FROM table.
                return
                    "COUNT("
                        + colExpr + ")";
            }
            // COUNT() with no args → all rows.
            return "COUNTROWS('"
                + escapeSingleQuote(tableName) + "')";
        }
        // COUNT_DISTINCT / DISTINCT → DISTINCTCOUNT. A COUNT(col)
        // argument is unwrapped to its column.
        if (Settings.equalsIgnoreCase(fName,
            "COUNT_DISTINCT")
            || Settings.equalsIgnoreCase(fName,
                "DISTINCT")) {
            if (args.size() > 0) {
                Expression darg =
                    (Expression)args.get(0);
                // DISTINCT(COUNT(col)) → DISTINCTCOUNT(col)
                if (darg instanceof FunctionCall) {
                    FunctionCall innerFn =
                        (FunctionCall)darg;
                    if (Settings.equalsIgnoreCase(
                            innerFn.getName(),
                            "COUNT")
                            && innerFn.getArguments()
                                 .size() > 0) {
                        String colExpr =
                            operand(
                                (Expression)
                                innerFn.getArguments()
                                    .get(
                                    0),
                                tableName,
                                metadata);
                        return
                            "DISTINCTCOUNT("
                                + colExpr
                                + ")";
                    }
                }
                // DISTINCT(col) → DISTINCTCOUNT(col)
                String argExpr =
                    operand(darg,
                    tableName,
                    metadata);
                // DISTINCT(col) and COUNT_DISTINCT(col) both become DISTINCTCOUNT(col). With no
                // arguments they fall through to the generic form, as DISTINCT().
                return "DISTINCTCOUNT("
                    + argExpr + ")";
            }
            // DISTINCT() with no args — fall through to default.
        }

        // SUM: a plain column uses SUM(); any other expression
        // uses SUMX over its table with the expression inline.
        if (Settings.equalsIgnoreCase(fName, "SUM")) {
            if (args.size() > 0) {
                Expression sumArg = (Expression)args.get(0);
                // SUM of a plain column uses SUM. Anything else uses SUMX over the table of the
                // first qualified column found inside it, or the FROM table when there is none.
                // Example: SUM(o.Qty * Price), with o naming Orders, gives SUMX('Orders', (...)).
                if (sumArg instanceof ColumnRef
                    && !(sumArg instanceof FunctionCall)) {
                    String colExpr = operand(sumArg,
                        tableName, metadata);
                    return "SUM(" + colExpr + ")";
                }
                else {
                    // Determine the table for SUMX.
                    String sumtbl =
                        resolveTableOf(sumArg,
                        tableName);
                    // Build the full aggregation
                    // expression inline.
                    String innerExpr =
                        aggregateExpression(sumArg,
                        tableName, metadata);

                    return "SUMX('"
                        + escapeSingleQuote(sumtbl)
                        + "', " + innerExpr
                        + ")";
                }
            }
        }
        // AVG
        else if (Settings.equalsIgnoreCase(fName, "AVG")) {
            if (args.size() > 0) {
                String avgExpr =
                    operand((Expression)args.get(0),
                    tableName,
                    metadata);
                return "AVERAGE("
                    + avgExpr + ")";
            }
        }
        // MIN
        else if (Settings.equalsIgnoreCase(fName, "MIN")) {
            if (args.size() > 0) {
                String minExpr =
                    operand((Expression)args.get(0),
                    tableName,
                    metadata);
                return "MIN("
                    + minExpr + ")";
            }
        }
        // MAX
        else if (Settings.equalsIgnoreCase(fName, "MAX")) {
            if (args.size() > 0) {
                String maxExpr =
                    operand((Expression)args.get(0),
                    tableName,
                    metadata);
                return "MAX("
                    + maxExpr + ")";
            }
        }

        // Generic function — recurse into arguments.
        StringBuilder sb = new StringBuilder();
        // Any other function, and AVG, MIN, MAX or SUM called with no arguments, is written under
        // its SQL name, with each argument rendered as an operand.
        sb.append(fName).append("(");
        for (int i = 0; i < args.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(operand(
                (Expression)args.get(i),
                tableName, metadata));
        }
        sb.append(")");
        return sb.toString();
    }

    ///  Build a row-level expression for use inside SUMX. Handles
    ///  column refs, literals, and nested functions including the
    ///  arithmetic operators (*, +, -, /).

    private String aggregateExpression(Expression expr,
        String tableName,
        Hashtable<String, ColumnMetadata> metadata) throws QueryException {
        if (expr instanceof ColumnRef
            && !(expr instanceof FunctionCall)) {
            return columnExpression(
                (ColumnRef)expr,
                tableName, metadata);
        }
        else if (expr instanceof Literal) {
            return toLiteral(expr);
        }
        else if (expr instanceof FunctionCall) {
            FunctionCall fn = (FunctionCall)expr;
            String fName = fn.getName();
            ExpressionList args = fn.getArguments();

            // Arithmetic operators: produce inline infix
            // expressions.
            if ((fName.equals("*")
                    || fName.equals("+")
                    || fName.equals("-")
                    || fName.equals("/"))
                    && args.size() == 2) {
                // Two-argument arithmetic calls become infix and are parenthesised at every level.
                // Example: a * (b + c) yields ('T'[a] * ('T'[b] + 'T'[c])). Operator names are
                // compared exactly.
                String left = aggregateExpression(
                    (Expression)args.get(0),
                    tableName, metadata);
                String right = aggregateExpression(
                    (Expression)args.get(1),
                    tableName, metadata);
                return "(" + left + " " + fName
                    + " " + right + ")";
            }

            // EXPR(op, left, right) → left op right.
            if (Settings.equalsIgnoreCase(fName, "EXPR")
                    && args.size() == 3) {
                // First argument may be a Literal
                // holding the operator.
                String op = "*";
                Expression opArg =
                    (Expression)args.get(0);
                // The operator literal is inserted as written, and a non-literal first argument
                // leaves "*". Example: EXPR('-', a, b) gives (a - b).
                if (opArg instanceof Literal) {
                    op = ((Literal)opArg)
                             .getValue()
                        .asString("*");
                }
                String l = aggregateExpression(
                    (Expression)args.get(1),
                    tableName, metadata);
                String r = aggregateExpression(
                    (Expression)args.get(2),
                    tableName, metadata);
                return "(" + l + " " + op + " " + r + ")";
            }

            // Generic function: recurse into arguments.
            StringBuilder sb = new StringBuilder();
            sb.append(fName).append("(");
            for (int i = 0; i < args.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(aggregateExpression(
                    (Expression)args.get(i),
                    tableName, metadata));
            }
            sb.append(")");
            return sb.toString();
        }

        return expr.toString();
    }

    ///  Convert a SQL expression to a DAX literal token.
    ///  Strings are double-quoted; numbers are bare.

    private String toLiteral(Expression expr) {
        // The type is unknown (-1), so string literals are always quoted.
        return literal(expr, -1);
    }

    private String literal(Expression expr, int columnType) {
        // A null operand is written as BLANK().
        if (expr == null)
            return "BLANK()";

        if (expr instanceof Literal) {
            Literal lit = (Literal)expr;
            String val = lit.getValue().asString("");
            if (Settings.isNullOrEmpty(val))
                return "BLANK()";
            if (lit.getSqlType() == Types.VARCHAR) {
                // A string holding a number or TRUE/FALSE, compared
                // to a numeric, boolean or timestamp column, is
                // emitted unquoted; any other is quoted.
                if (isUnquotedType(columnType)
                        && val.matches("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?|(?i:true|false)"))
                    return val;
                return "\""
                    + escapeDoubleQuote(val) + "\"";
            }
            else {
                // Non-string literals are written as their text, whatever the column type.
                return val;
            }
        }
        else if (expr instanceof ColumnRef) {
            return expr.toString();
        }
        else {
            // Generic expression — string representation.
            if (isUnquotedType(columnType))
                return expr.toString();
            return "\""
                + escapeDoubleQuote(
                    expr.toString()) + "\"";
        }
    }

    ///  Return true when the given Types constant is a numeric,
    ///  boolean or timestamp type, whose values need no quotes.

    private static boolean isUnquotedType(int sqlType) {
        // DATE and TIME are not listed, so strings compared to such columns stay quoted.
        return sqlType == Types.INTEGER || sqlType == Types.BIGINT || sqlType == Types.SMALLINT
            || sqlType == Types.TINYINT || sqlType == Types.DOUBLE || sqlType == Types.FLOAT
            || sqlType == Types.DECIMAL || sqlType == Types.BOOLEAN || sqlType == Types.TIMESTAMP;
    }

    ///  Return the Types constant for a column expression
    ///  when available, or -1 if the type is unknown.

    private static int columnType(
        Expression expr,
        Hashtable<String, ColumnMetadata> metadata) {
        if (expr instanceof ColumnRef && metadata != null) {
            String colName =
                ((ColumnRef)expr).getName();
            ColumnMetadata cm;
            if (metadata.containsKey(colName)) {
                cm = metadata.get(colName);
                // The type lookup uses the bare column name, so a qualified column takes the type
                // of whichever table's entry is in the map.
                return cm.getSqlType();
            }
        }
        return -1;
    }

    ///  Return the DAX symbol for a comparison operator,
    ///  or null for operators that cannot be expressed in DAX.

    private String operatorSymbol(ComparisonOperator op) {
        if (op == ComparisonOperator.EQUAL)
            return "=";
        if (op == ComparisonOperator.NOT_EQUAL)
            return "<>";
        if (op == ComparisonOperator.SMALLER)
            return "<";
        if (op == ComparisonOperator.SMALLER_EQUAL)
            return "<=";
        if (op == ComparisonOperator.BIGGER)
            return ">";
        if (op == ComparisonOperator.BIGGER_EQUAL)
            return ">=";
        return null;
    }

    // ------------------------------------------------------------------
    //  String escaping
    // ------------------------------------------------------------------

    ///  Escape single-quote characters for use inside
    ///  'single-quoted' DAX table names.

    protected static String escapeSingleQuote(String s) {
        // Example: O'Neil becomes O''Neil, so the quoted form is 'O''Neil'.
        return s.replace("'", "''");
    }

    ///  Escape double-quote characters for use inside
    ///  "double-quoted" DAX string literals.

    protected static String escapeDoubleQuote(String s) {
        // Example: say "hi" becomes say ""hi"", so it can sit inside a double-quoted literal.
        return s.replace("\"", "\"\"");
    }
}
