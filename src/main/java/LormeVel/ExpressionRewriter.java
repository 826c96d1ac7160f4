/*
 * Walks a statement tree and qualifies its table references. Tables without a catalog or schema
 * get the metadata helper's defaults, nested tables are visited through a temporary SELECT, and
 * each join table is rewritten the same way. Compound queries are visited on both sides. Insert,
 * update and delete statements have their target table rewritten and their source query visited.
 * Rewritten tables are new TableRef objects set back on their statement.
 */
package LormeVel;

import java.util.List;

public class ExpressionRewriter extends RuleVisitor {
    public ExpressionRewriter(RuleVisitor ruleSet, List<Exception> results) {
        super(ruleSet, results);
    }

    @Override
    public void visitNode(Statement currentStatement, MetadataHelper metadataHelper, QueryScope scope) throws Exception {
        if ((currentStatement instanceof Query)) {
            if ((currentStatement instanceof CompoundQuery)) {
                // Left then right, each with the same helper and scope.
                visitNode(((CompoundQuery) currentStatement).getLeft(), metadataHelper, scope);
                visitNode(((CompoundQuery) currentStatement).getRight(), metadataHelper, scope);
            } else {
                SelectStatement select = (SelectStatement) currentStatement;

                // Scope resolution runs on every select, before the checks that may skip table
                // rewriting.
                new ScopeResolver(this, this.results, metadataHelper,
                        scope).visit(currentStatement);
                // No helper, no table or a virtual table leaves the select's table untouched.
                if (metadataHelper == null)
                    return;
                TableRef table = select.getTable();
                if (table == null)
                    return;
                if (table.isVirtual()) {
                    return;
                }
                TableRef newTable = rewriteTable(table, metadataHelper);
                TableRef newJoinTable;
                // the next join is taken from the rewritten join table
                for (JoinItem join = newTable.getJoin(); join != null; join = newJoinTable.getJoin()) {
                    TableRef joinTable = join.getTable();
                    newJoinTable = rewriteTable(joinTable, metadataHelper);
                    // The join item is replaced only when its table was rewritten; an identity
                    // comparison decides.
                    if (newJoinTable != joinTable)
                        newTable = JoinEditor.replace(newTable, join,
                                new JoinItem(join.getJoinType(), newJoinTable, join.getCondition(), join.getUsing(), join.getNatural()));
                }
                select.setTable(newTable);
            }
        } else if (((currentStatement instanceof InsertStatement)) || ((currentStatement instanceof UpdateStatement))
                || ((currentStatement instanceof DeleteStatement))) {
            Query inputQuery;
            // The target table is rewritten first; the source query, when present, is then visited
            // recursively.
            currentStatement.setTable(rewriteTable(currentStatement.getTable(), metadataHelper));
            if ((currentStatement instanceof InsertStatement)) {
                inputQuery = ((InsertStatement) currentStatement).getSourceQuery();
            } else if ((currentStatement instanceof UpdateStatement)) {
                inputQuery = ((UpdateStatement) currentStatement).getSourceQuery();
            } else {
                inputQuery = ((DeleteStatement) currentStatement).getSourceQuery();
            }
            if (inputQuery != null)
                visitNode(inputQuery, metadataHelper, scope);
        }
    }

    private TableRef rewriteTable(TableRef t, MetadataHelper metadataHelper) throws Exception {
        if (t.isNested()) {
            TableRef newTable;
            // A nested table is wrapped in a throwaway SELECT with no columns, so visitNode can
            // rewrite it like any other select.
            SelectStatement query = new SelectStatement(null);
            query.setTable(t.getNestedTable());
            query.setColumns(new ExpressionList<ColumnRef>());
            visitNode(query, metadataHelper, QueryScope.of(query));

            // Identity tells whether the visit replaced the table; only then is a new nested
            // TableRef built, keeping the name, alias and join.
            if (t.getNestedTable() != query.getTable()) {
                newTable = TableRef.builder(null, null, t.getName()).alias(t.getAlias())
                        .join(t.getJoin()).nested(query.getTable()).subquery(null)
                        .function(null).build();
            } else
                newTable = t;
            return newTable;
        }
        // Subqueries and tables that already have both a catalog and a schema are returned
        // unchanged.
        if ((t.isSubquery()) || ((t.getCatalog() != null) && (t.getSchema() != null))) {
            return t;
        }
        String newCatalog = t.getCatalog();
        String newSchema = t.getSchema();
        // Example: Orders with no catalog or schema, and defaults main and dbo, becomes
        // main.dbo.Orders with its alias and join kept.
        if (newCatalog == null)
            newCatalog = metadataHelper.getDefaultCatalog();
        if (newSchema == null)
            newSchema = metadataHelper.getDefaultSchema();
        TableRef newTable = TableRef.builder(newCatalog, newSchema, t.getName())
                .alias(t.getAlias()).join(t.getJoin()).build();

        return newTable;
    }
}
