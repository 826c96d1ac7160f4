/*
 * The comparison operators, each with the SQL text that ComparisonExpr.getText writes between its
 * operands.
 */
package LormeVel;

public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
    IN("IN"), NOT_IN("NOT IN"), IS("IS"), IS_NOT("IS NOT"), LIKE("LIKE"),
    IS_DISTINCT_FROM("IS DISTINCT FROM"), IS_NOT_DISTINCT_FROM("IS NOT DISTINCT FROM");

    final String symbol;

    ComparisonOperator(String symbol) {
        this.symbol = symbol;
    }
}
