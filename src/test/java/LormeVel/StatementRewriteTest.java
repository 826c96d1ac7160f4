/*
 * Exercises two rewriting passes over parsed statements. ExpressionRewriter walks a statement
 * within its QueryScope and fills in the connection's default Catalog and Schema on unqualified
 * table references. That includes joined, subquery, nested and source-select tables. It adds
 * problems such as unknown column qualifiers to the shared results list instead of throwing.
 * DistinctFromVisitor rewrites DISTINCT FROM comparisons into plain SQL and collects errors for
 * operands it cannot handle in the same way.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class StatementRewriteTest {
    private final List<Exception> results = new ArrayList<>();
    /**
     * This Catalog and Schema are the defaults that assertDefaults expects on every table left
     * unqualified.
     */
    private final DataConnection connection = new DataConnection("Catalog=Model;Schema=dbo");

    private static void assertDefaults(TableRef table) {
        assertEquals("Model", table.getCatalog());
        assertEquals("dbo", table.getSchema());
    }

    @Test
    void expressionRewriterGivesTablesTheDefaultCatalogAndSchema() throws Exception {
        TableRef from = TableRef.builder(null, null, "Sales").alias("s").join(new JoinItem(JoinType.INNER,
                TableRef.builder(null, null, "Regions").alias("r").build(), null, null, false)).build();
        SelectStatement select = DaxQueryBuilderTest.select(from, new PlainColumn("s", "Amount", null), new PlainColumn("x", "Manager", null));
        // One rewriter is reused for four statements below, and its errors accumulate in results.
        ExpressionRewriter rewriter = new ExpressionRewriter(null, results);
        rewriter.visitNode(select, connection, QueryScope.of(select));

        assertDefaults(select.getTable());
        assertEquals("s", select.getTable().getAlias());
        assertDefaults(select.getTable().getJoin().getTable());
        assertEquals("Regions", select.getTable().getJoin().getTable().getName());
        // Only the column qualified by x fails, because s is the alias of Sales.
        assertEquals(1, results.size());
        assertEquals("The qualifier [x] of the column [Manager] names no table in scope.", results.get(0).getMessage());

        // Regions joins a subquery q, which itself joins Sales, so the rewriter must follow the
        // join chain through the subquery's own join.
        TableRef chain = TableRef.builder(null, null, "Regions").join(new JoinItem(JoinType.INNER, TableRef.builder(null, null, "q")
                .subquery(DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Regions"))).join(new JoinItem(JoinType.INNER,
                DaxQueryBuilderTest.table("Sales"), null, null, false)).build(), null, null, false)).build();
        SelectStatement joinsSubquery = DaxQueryBuilderTest.select(chain);
        rewriter.visitNode(joinsSubquery, connection, QueryScope.of(joinsSubquery));
        assertTrue(joinsSubquery.getTable().getJoin().getTable().isSubquery());
        // Sales, which is joined off the subquery, still receives the defaults.
        assertDefaults(joinsSubquery.getTable().getJoin().getTable().getJoin().getTable());

        TableRef nested = TableRef.builder(null, null, "n").nested(DaxQueryBuilderTest.table("Regions")).build();
        SelectStatement outer = DaxQueryBuilderTest.select(nested);
        rewriter.visitNode(outer, connection, QueryScope.of(outer));
        // For a nested table, the defaults land on the inner table.
        assertDefaults(outer.getTable().getNestedTable());

        TableRef qualified = TableRef.builder("Other", "sch", "Sales").build();
        SelectStatement kept = DaxQueryBuilderTest.select(qualified);
        rewriter.visitNode(kept, connection, QueryScope.of(kept));
        // An already qualified table is kept as the same object rather than replaced with a copy
        // that carries the defaults.
        assertSame(qualified, kept.getTable());
    }

    @Test
    void expressionRewriterResolvesInsertUpdateAndDeleteSources() throws Exception {
        // Each kind of data-changing statement carries both a target table and a source select,
        // and both must be resolved.
        Statement[] statements = {
            new InsertStatement(DaxQueryBuilderTest.table("Sales"), DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Regions"))),
            new UpdateStatement(DaxQueryBuilderTest.table("Sales"), DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Regions"))),
            new DeleteStatement(DaxQueryBuilderTest.table("Sales"), DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Regions")))};
        for (Statement statement : statements) {
            new ExpressionRewriter(null, results).visitNode(statement, connection, QueryScope.of(statement));
            assertDefaults(statement.getTable());
            // StatementWrapper exposes the source select, and its table also gets the defaults.
            assertDefaults(new StatementWrapper(statement).getSelects().get(0).getTable());
        }
        assertTrue(results.isEmpty());
    }

    @Test
    void distinctFromVisitorRewritesAndCollectsErrors() {
        SelectStatement select = DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Sales"), new PlainColumn("Region"));
        select.setWhere(DaxQueryBuilderTest.compare("Region", ComparisonOperator.IS_NOT_DISTINCT_FROM, "East"));
        select.setHaving(new ComparisonExpr(new PlainColumn("Year"), ComparisonOperator.IS_NOT_DISTINCT_FROM, new Literal(null, Types.NULL)));
        DistinctFromVisitor visitor = new DistinctFromVisitor(connection, results);
        visitor.check(select);
        // IS NOT DISTINCT FROM a non-null value becomes equality OR both sides null, with the
        // literal kept on the right.
        assertEquals("(Region = 'East' OR (Region IS NULL AND 'East' IS NULL))", select.getWhere().getText());
        // Comparing with a NULL literal reduces to a plain IS NULL test on the column.
        assertEquals("Year IS NULL", select.getHaving().getText());
        assertTrue(results.isEmpty());

        SelectStatement list = DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Sales"));
        // A list operand such as (1) cannot be rewritten.
        list.setWhere(new ComparisonExpr(new PlainColumn("Year"), ComparisonOperator.IS_DISTINCT_FROM, new ListExpr(new Literal(1, Types.INTEGER))));
        visitor.check(list);
        // The visitor records the error in results rather than throwing, so check returns
        // normally.
        assertEquals(1, results.size());
        assertEquals("IS DISTINCT FROM cannot compare with [(1)].", results.get(0).getMessage());
    }
}
