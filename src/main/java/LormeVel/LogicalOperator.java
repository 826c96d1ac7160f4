/*
 * The operators LogicalExpr accepts; each name is upper-cased into its SQL keyword.
 */
package LormeVel;

public enum LogicalOperator {
    And, Or
}
