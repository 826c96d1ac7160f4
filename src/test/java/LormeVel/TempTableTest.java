/*
 * Runs statements against #TEMP tables through QueryPlanner, using an XmlaServerStandIn started
 * once for the class on port 0 with a text model file. Each statement goes through run, which
 * prepares and executes it with a ParameterList. Results come back as a ResultCursor, read column
 * by column as VARCHAR. Constructing a TempTable on the connection makes it visible by name to
 * later INSERT and SELECT statements on that connection. An INSERT reports its affected row count
 * as a one-value result. The tests also read index metadata and column metadata for a server
 * table.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TempTableTest {
    private static XmlaServerStandIn server;
    private static DataConnection connection;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 leaves the choice of port to the operating system, and url() then gives the
        // address to connect to.
        server = XmlaServerStandIn.start(0, Path.of("stubs/xmla-model.txt"));
        connection = new DataConnection("URL=" + server.url() + ";Catalog=Model");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static ColumnMetadata column(String name, int sqlType) {
        // Builds the metadata for one column of a T#TEMP table, where only the name and SQL type
        // vary between columns.
        return new ColumnMetadata(0, null, null, "T#TEMP", null, name, null, sqlType, 0, 0, 0, 0,
                false, false, false, true, true, false, false, null, null, null);
    }

    private static ResultCursor run(Statement statement, ParameterList parameters) throws QueryException {
        return new QueryPlanner().prepare(connection, new QueryStatement(statement)).execute(parameters);
    }

    private static Object firstValue(ResultCursor cursor) {
        assertTrue(cursor.next());
        // Advances the cursor and reads the first column of that row as text; an INSERT's count
        // comes back this way.
        return cursor.getObject(0, Types.VARCHAR);
    }

    @Test
    void insertValuesConvertsConstantsAndBindsParameters() throws Exception {
        new TempTable(connection, "Values#TEMP", new ColumnMetadata[]{column("Region", Types.VARCHAR),
                column("Amount", Types.DOUBLE), column("Day", Types.DATE), column("Note", Types.VARCHAR)});
        ExpressionList<ColumnRef> columns = new ExpressionList<>();
        for (String name : new String[]{"Region", "Amount", "Day", "Note"}) {
            columns.add(new PlainColumn(name));
        }
        ExpressionList<Expression[]> rows = new ExpressionList<>();
        // The constants arrive as strings and are converted to each column's type: "12.50" is read
        // back as 12.5, and the date-time text keeps only its date.
        rows.add(new Expression[]{new Literal("East", Types.VARCHAR), new Literal("12.50", Types.VARCHAR),
                new Literal("2024-03-05T10:15", Types.VARCHAR), Literal.parameter("?")});
        InsertStatement insert = new InsertStatement(TableRef.builder(null, null, "Values#TEMP").build(), columns, rows);
        ParameterList parameters = new ParameterList();
        parameters.add(new Parameter("hi"));
        // One row was inserted.
        assertEquals("1", firstValue(run(insert, parameters)));

        ResultCursor written = run(DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Values#TEMP"), new WildcardColumn()), null);
        assertTrue(written.next());
        assertEquals(List.of("East", "12.5", "2024-03-05", "hi"), List.of(written.getObject(0, Types.VARCHAR),
                written.getObject(1, Types.VARCHAR), written.getObject(2, Types.VARCHAR), written.getObject(3, Types.VARCHAR)));

        ParameterList large = new ParameterList();
        large.add(new Parameter(1.0E10));
        // Runs the same INSERT again, this time binding a double to the VARCHAR Note column.
        run(insert, large);
        written = run(DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Values#TEMP"), new PlainColumn("Note")), null);
        assertTrue(written.next());
        // The cursor has been advanced twice, so firstValue reads the second row, the one just
        // inserted. The double is stored as plain digits, not in 1.0E10 form.
        assertEquals("10000000000", firstValue(written));

        // An empty ParameterList leaves the ? unbound, so execution fails.
        QueryException e = assertThrows(QueryException.class, () -> run(insert, new ParameterList()));
        assertEquals("Unable to bind the parameter: ?.", e.getMessage());
    }

    @Test
    void insertSelectMakesATempTableOfServerRowsAndChecksColumnCount() throws Exception {
        // Region is labelled Area.
        SelectStatement source = DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Sales"),
                new PlainColumn(null, "Region", "Area"), new PlainColumn("Amount"));
        // INSERT ... SELECT into Copy#TEMP, with no TempTable created beforehand, copies the
        // server's Sales rows and reports 3 of them.
        assertEquals("3", firstValue(run(new InsertStatement(TableRef.builder(null, null, "Copy#TEMP").build(), source), null)));
        // Reading Area confirms that the label became the column name in the new table.
        assertEquals("East", firstValue(run(DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Copy#TEMP"), new PlainColumn("Area")), null)));

        new TempTable(connection, "Narrow#TEMP", new ColumnMetadata[]{column("Region", Types.VARCHAR)});
        QueryException e = assertThrows(QueryException.class,
                () -> run(new InsertStatement(TableRef.builder(null, null, "Narrow#TEMP").build(), source), null));
        // Narrow#TEMP has one column but the select yields two, so the insert is refused.
        assertEquals("The query column count doesn't match the column count in the #TEMP table", e.getMessage());
    }

    @Test
    void indexInfoReaderGivesPrimaryKeyColumns() throws Exception {
        // The reader takes the connection as an attribute and the catalog and table as parameters,
        // then writes its result rows back into the same RequestContext.
        RequestContext request = new RequestContext();
        request.setAttribute("connection", connection);
        request.setParameter("catalogName", "Model");
        request.setParameter("tableName", "Sales");
        new IndexInfoReader().execute(request);
        assertEquals(1, request.getRows().size());
        Map<String, String> row = request.getRows().get(0);
        // Sales has a single key column, SaleId, in index PK_Sales; every field, including
        // IndexType, comes back as text.
        assertEquals(List.of("PK_Sales", "SaleId", "Model", "Sales", "true", "true", "3"), List.of(row.get("IndexName"),
                row.get("ColumnName"), row.get("BaseCatalogName"), row.get("TableName"), row.get("IsKey"), row.get("IsUnique"), row.get("IndexType")));
    }

    @Test
    void selectResultColumnsComeFromTheQuery() throws Exception {
        SelectStatement select = DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Sales"),
                new PlainColumn(null, "Region", "Where"), new PlainColumn("Amount"));
        // An empty ParameterList is enough when the statement has no parameters.
        ResultCursor cursor = run(select, new ParameterList());
        ColumnMetadata[] columns = cursor.getColumns();
        assertEquals(2, columns.length);
        assertEquals("Region", columns[0].getName());
        // The name keeps the source column, while the label carries the alias.
        assertEquals("Where", columns[0].getLabel());
        // Amount has no alias, yet its metadata still carries the Sales table name.
        assertEquals("Sales", columns[1].getTableName());
        assertTrue(cursor.next());
        assertEquals("East", cursor.getObject(0, Types.VARCHAR));
        assertEquals("100.5", cursor.getObject(1, Types.VARCHAR));
    }
}
