/*
 * Builds DAX text from SELECT statements and checks its exact shape. Plain selects give TOPN over
 * SELECTCOLUMNS and FILTER, and grouping or measures give SUMMARIZECOLUMNS with a name map. Joins
 * give ADDCOLUMNS, NATURALINNERJOIN, GENERATE or SUMMARIZE. Conditions that cannot be written go
 * to unsupported instead of into the query. Further checks cover validate's refusals and, through
 * QueryPlanner.prepare, the catalog it fills in, its rewriting of IS DISTINCT FROM and date
 * functions, and a run against the XMLA server; other tests use the static helpers too.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Types;
import java.time.LocalDate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DaxQueryBuilderTest {
    private static XmlaServerStandIn server;
    private static DataConnection connection;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() supplies the address for the
        // connection string with catalog Model.
        server = XmlaServerStandIn.start(0, Path.of("stubs/xmla-model.txt"));
        connection = new DataConnection("URL=" + server.url() + ";Catalog=Model");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * A table reference by bare name, with both leading builder arguments null.
     */
    static TableRef table(String name) {
        return TableRef.builder(null, null, name).build();
    }

    /**
     * Columns are added in the order given, and the generated DAX lists them in that order.
     */
    static SelectStatement select(TableRef from, ColumnRef... columns) {
        SelectStatement select = new SelectStatement(from);
        for (ColumnRef column : columns) {
            select.getColumns().add(column);
        }
        return select;
    }

    /**
     * A String becomes a VARCHAR literal and any other value INTEGER, so a Long or Double would
     * also be typed INTEGER.
     */
    static ComparisonExpr compare(String column, ComparisonOperator op, Object value) {
        return new ComparisonExpr(new PlainColumn(column), op,
                new Literal(value, value instanceof String ? Types.VARCHAR : Types.INTEGER));
    }

    /**
     * Builds for catalog Model and returns the builder, so tests can read getQuery, getNameMap or
     * unsupported.
     */
    private static DaxQueryBuilder build(Statement statement) throws QueryException {
        DaxQueryBuilder builder = new DaxQueryBuilder(statement, connection);
        builder.build("Model", false);
        return builder;
    }

    /**
     * Sales is aliased s and joined to Regions, aliased r. Columns name the aliases, while the DAX
     * uses the real table names.
     */
    private static TableRef joined(JoinType type) {
        return TableRef.builder(null, null, "Sales").alias("s").join(new JoinItem(type,
                TableRef.builder(null, null, "Regions").alias("r").build(), null, null, false)).build();
    }

    @Test
    void singleTableSelectGivesTopnOverFilteredSelectColumns() throws Exception {
        SelectStatement select = select(table("Sales"), new PlainColumn("Region"), new PlainColumn("Amount"));
        select.setWhere(compare("Year", ComparisonOperator.EQUAL, 2024));
        select.getOrderBy().add(new OrderItem(new PlainColumn("Amount"), SortDirection.Desc));
        select.setLimit(10, 0);
        // Lines end in CRLF. TOPN takes the limit and uses the ORDER BY column as its sort key,
        // and the ORDER BY is written again after TOPN.
        assertEquals("EVALUATE\r\nTOPN(10,\r\n  SELECTCOLUMNS(\r\n    FILTER(\r\n    'Sales',\r\n    'Sales'[Year] = 2024\r\n  ),"
                + "\r\n    \"Region\", 'Sales'[Region],\r\n    \"Amount\", 'Sales'[Amount]\r\n  ),\r\n  [Amount], DESC\r\n)"
                + "\r\nORDER BY\r\n  [Amount] DESC\r\n", build(select).getQuery());

        // A non-numeric VARCHAR literal is quoted, while "2024" typed VARCHAR is written as a bare
        // number.
        select.setWhere(compare("Year", ComparisonOperator.EQUAL, "twenty"));
        assertTrue(build(select).getQuery().contains("'Sales'[Year] = \"twenty\""));
        select.setWhere(compare("Year", ComparisonOperator.EQUAL, "2024"));
        assertTrue(build(select).getQuery().contains("'Sales'[Year] = 2024"));
    }

    @Test
    void groupByWithAggregateGivesSummarizeColumnsAndNameMap() throws Exception {
        SelectStatement select = select(table("Sales"), new PlainColumn("Region"),
                new FunctionCall("SUM", "Total", new PlainColumn("Amount")));
        select.setWhere(compare("Year", ComparisonOperator.EQUAL, 2024));
        select.getGroupBy().add(new PlainColumn("Region"));
        DaxQueryBuilder builder = build(select);
        // With GROUP BY and an aggregate, the WHERE becomes a FILTER argument of SUMMARIZECOLUMNS
        // and the aggregate becomes a named column.
        assertEquals("EVALUATE\r\nSUMMARIZECOLUMNS(\r\n    'Sales'[Region],\r\n    FILTER('Sales', 'Sales'[Year] = 2024),"
                + "\r\n    \"Total\", SUM('Sales'[Amount])\r\n)\r\n", builder.getQuery());
        // The name map leads from a DAX column name, as written or lower-cased without quotes,
        // back to the SQL name; an aggregate is found under its bracketed alias.
        assertEquals("Region", builder.getNameMap().get("'Sales'[Region]"));
        assertEquals("Region", builder.getNameMap().get("sales[region]"));
        assertEquals("Total", builder.getNameMap().get("[Total]"));

        select.getColumns().add(new FunctionCall("SUM", "Years", new PlainColumn("Year")));
        // Weighted is SUM((Amount - SaleId) * Year). An expression inside SUM becomes SUMX over
        // the table, with each operation in parentheses.
        select.getColumns().add(new FunctionCall("SUM", "Weighted", new FunctionCall("*", null,
                new FunctionCall("-", null, new PlainColumn("Amount"), new PlainColumn("SaleId")), new PlainColumn("Year"))));
        // HAVING SUM(Year) > 4000 and ORDER BY SUM(Year) both refer to the matching select column
        // through its alias, as [Years].
        select.setHaving(new ComparisonExpr(new FunctionCall("SUM", null, new PlainColumn("Year")), ComparisonOperator.BIGGER,
                new Literal(4000, Types.INTEGER)));
        select.getOrderBy().add(new OrderItem(new FunctionCall("SUM", null, new PlainColumn("Year")), SortDirection.Desc));
        String query = build(select).getQuery();
        assertTrue(query.contains("\"Weighted\", SUMX('Sales', (('Sales'[Amount] - 'Sales'[SaleId]) * 'Sales'[Year]))"), query);
        assertTrue(query.contains("[Years] > 4000\r\n)\r\nORDER BY\r\n  [Years] DESC"), query);
    }

    @Test
    void measuresAndJoinsGiveTheirForms() throws Exception {
        // Total Sales is a measure of the model, so it appears as [Total Sales] with no table, and
        // the query uses SUMMARIZECOLUMNS even without GROUP BY.
        assertTrue(build(select(table("Sales"), new PlainColumn("Region"), new PlainColumn("Total Sales"))).getQuery()
                .contains("SUMMARIZECOLUMNS(\r\n    'Sales'[Region],\r\n    \"Total Sales\", [Total Sales]\r\n)"));

        SelectStatement left = select(joined(JoinType.LEFT), new PlainColumn("r", "Manager", null),
                new FunctionCall("SUM", "Total", new PlainColumn("s", "Amount", null)));
        left.getGroupBy().add(new PlainColumn("r", "Manager", null));
        // A LEFT join grouped on a Regions column gives ADDCOLUMNS over VALUES of that column,
        // with the aggregate wrapped in CALCULATE.
        assertTrue(build(left).getQuery().contains("ADDCOLUMNS(\r\n    VALUES('Regions'[Manager]),\r\n    \"Total\", CALCULATE(SUM('Sales'[Amount]))"));

        ColumnRef[] columns = {new PlainColumn("s", "Amount", null), new PlainColumn("r", "Manager", null)};
        assertTrue(build(select(joined(JoinType.INNER), columns)).getQuery().contains("NATURALINNERJOIN('Sales', 'Regions')"));
        // A CROSS join gives GENERATE over one SELECTCOLUMNS per table, each listing only that
        // table's columns.
        assertTrue(build(select(joined(JoinType.CROSS), columns)).getQuery().contains("GENERATE(\r\n    SELECTCOLUMNS('Sales', \"Amount\", 'Sales'[Amount]),"
                + "\r\n    SELECTCOLUMNS('Regions', \"Manager\", 'Regions'[Manager])\r\n)"));
    }

    @Test
    void joinsKeepTheirFiltersLimitAndColumns() throws Exception {
        ColumnRef[] columns = {new PlainColumn("s", "Amount", null), new PlainColumn("r", "Manager", null)};
        SelectStatement inner = select(joined(JoinType.INNER), columns);
        inner.setWhere(new ComparisonExpr(new PlainColumn("s", "Year", null), ComparisonOperator.EQUAL, new Literal(2024, Types.INTEGER)));
        inner.getOrderBy().add(new OrderItem(new PlainColumn("s", "Amount", null), SortDirection.Desc));
        inner.setLimit(5, 0);
        String query = build(inner).getQuery();
        // Under TOPN, FILTER wraps NATURALINNERJOIN, and the condition on alias s uses the table
        // name Sales.
        assertTrue(query.startsWith("EVALUATE\r\nTOPN(5,\r\nSELECTCOLUMNS(\r\n    FILTER(NATURALINNERJOIN('Sales', 'Regions'), 'Sales'[Year] = 2024),"), query);
        assertTrue(query.contains("\r\n),\r\n  [Amount], DESC\r\n)\r\nORDER BY"), query);

        SelectStatement cross = select(joined(JoinType.CROSS), columns);
        cross.setWhere(new ComparisonExpr(new PlainColumn("r", "Manager", null), ComparisonOperator.EQUAL, new Literal("Ann", Types.VARCHAR)));
        // In a cross join, a condition on an r column filters only the Regions side.
        assertTrue(build(cross).getQuery().contains("SELECTCOLUMNS(FILTER('Regions', 'Regions'[Manager] = \"Ann\"), \"Manager\""));

        SelectStatement left = select(joined(JoinType.LEFT), columns);
        left.setWhere(cross.getWhere());
        DaxQueryBuilder builder = build(left);
        // A LEFT join without aggregates gives SUMMARIZE. Its WHERE is not written into the query;
        // the same object is returned in unsupported.
        assertTrue(builder.getQuery().contains("SUMMARIZE('Sales', 'Sales'[Amount], 'Regions'[Manager])"));
        assertSame(left.getWhere(), builder.unsupported.get(0));
    }

    @Test
    void likeIsLeftToTheCaller() throws Exception {
        SelectStatement select = select(table("Sales"), new PlainColumn("Region"));
        ComparisonExpr like = compare("Region", ComparisonOperator.LIKE, "E%");
        select.setWhere(like);
        DaxQueryBuilder builder = build(select);
        // LIKE is not written: the condition object itself is the single entry in unsupported, and
        // no FILTER appears, so the rows still need that filter elsewhere.
        assertEquals(1, builder.unsupported.size());
        assertSame(like, builder.unsupported.get(0));
        assertFalse(builder.getQuery().contains("FILTER"));
    }

    @Test
    void validateRefusesWhatAnalysisServicesRefuses() {
        // validate refuses a statement that is not a SELECT, a HAVING without GROUP BY, a plain
        // column beside an aggregate, and SUM over a measure.
        assertEquals("Only SELECT statements are currently supported.",
                assertThrows(QueryException.class, () -> DaxQueryBuilder.validate(new CallStatement("p"))).getMessage());

        SelectStatement having = select(table("Sales"), new PlainColumn("Region"));
        having.setHaving(compare("Amount", ComparisonOperator.BIGGER, 1));
        assertTrue(assertThrows(QueryException.class, () -> DaxQueryBuilder.validate(having)).getMessage().startsWith("A HAVING clause"));

        SelectStatement mixed = select(table("Sales"), new PlainColumn("Region"), new FunctionCall("SUM", null, new PlainColumn("Amount")));
        assertTrue(assertThrows(QueryException.class, () -> DaxQueryBuilder.validate(mixed)).getMessage()
                .startsWith("Column 'Region' is invalid in the select list"));

        SelectStatement measures = select(table("Measures"), new FunctionCall("SUM", null, new PlainColumn("Total Sales")));
        assertEquals("Cannot apply SUM to '[Total Sales]' because it is already an aggregated measure.",
                assertThrows(QueryException.class, () -> DaxQueryBuilder.validate(measures)).getMessage());
    }

    @Test
    void prepareGivesTheCatalogSpellsOutDistinctFromAndTurnsDateLiteralsIntoRanges() throws Exception {
        SelectStatement select = select(table("Sales"), new PlainColumn("Region"));
        // An equality with L_TODAY becomes a half-open range from today 00:00:00 up to tomorrow
        // 00:00:00. IS DISTINCT FROM 'East' becomes <> together with the two cases where only one
        // side is NULL.
        select.setWhere(new LogicalExpr(new ComparisonExpr(new PlainColumn("Year"), ComparisonOperator.EQUAL,
                new FunctionCall("L_TODAY", null)), LogicalOperator.And, compare("Region", ComparisonOperator.IS_DISTINCT_FROM, "East")));
        QueryStatement statement = new QueryPlanner().prepare(connection, new QueryStatement(select));
        LocalDate today = LocalDate.now();
        // prepare writes the connection's catalog into the table reference.
        assertEquals("Model", select.getTable().getCatalog());
        assertEquals("((Year >= " + today + " 00:00:00 AND Year < " + today.plusDays(1) + " 00:00:00) AND "
                + "((Region <> 'East' OR (Region IS NULL AND 'East' IS NOT NULL)) OR (Region IS NOT NULL AND 'East' IS NULL)))",
                select.getWhere().getText());
        ResultCursor rows = statement.execute(null);
        assertTrue(rows.next());
        assertEquals("East", rows.getObject(0, Types.VARCHAR));

        SelectStatement refused = select(table("Sales"), new PlainColumn("Region"));
        // L_NEXT_N_MONTHS with 0 is refused during prepare with an "Invalid parameter in literal"
        // message.
        refused.setWhere(new ComparisonExpr(new PlainColumn("Year"), ComparisonOperator.EQUAL,
                new FunctionCall("L_NEXT_N_MONTHS", null, new Literal(0, Types.INTEGER))));
        assertTrue(assertThrows(QueryException.class, () -> new QueryPlanner().prepare(connection, new QueryStatement(refused)))
                .getMessage().startsWith("Invalid parameter in literal"));
    }
}
