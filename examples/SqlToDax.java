import LormeVel.*;
import java.sql.Types;

/**
 * Builds two SQL statements and prints the DAX that DaxQueryBuilder makes of them. With the URL
 * of an XMLA endpoint (such as the stand-in in stubs/) as argument, its metadata is used.
 */
public class SqlToDax {
    public static void main(String[] args) throws Exception {
        DataConnection connection = new DataConnection(args.length > 0 ? "URL=" + args[0] : "");
        TableRef sales = TableRef.builder(null, null, "Sales").build();

        // SELECT Region, SUM(Amount) FROM Sales WHERE Year = 2024 GROUP BY Region ORDER BY Region
        SelectStatement grouped = new SelectStatement(sales);
        grouped.getColumns().add(new PlainColumn("Region"));
        grouped.getColumns().add(new FunctionCall("SUM", null, new PlainColumn("Amount")));
        grouped.setWhere(new ComparisonExpr(new PlainColumn("Year"), ComparisonOperator.EQUAL, new Literal(2024, Types.INTEGER)));
        grouped.getGroupBy().add(new PlainColumn("Region"));
        grouped.getOrderBy().add(new OrderItem(new PlainColumn("Region"), SortDirection.Asc));

        // SELECT Region, Amount FROM Sales WHERE Region = 'East' ORDER BY Amount DESC LIMIT 10
        SelectStatement plain = new SelectStatement(sales);
        plain.getColumns().add(new PlainColumn("Region"));
        plain.getColumns().add(new PlainColumn("Amount"));
        plain.setWhere(new ComparisonExpr(new PlainColumn("Region"), ComparisonOperator.EQUAL, new Literal("East", Types.VARCHAR)));
        plain.getOrderBy().add(new OrderItem(new PlainColumn("Amount"), SortDirection.Desc));
        plain.setLimit(10, 0);

        for (SelectStatement select : new SelectStatement[]{grouped, plain}) {
            DaxQueryBuilder.validate(select);
            DaxQueryBuilder builder = new DaxQueryBuilder(select, connection);
            builder.build(null, false);
            System.out.println(builder.getQuery());
        }
    }
}
