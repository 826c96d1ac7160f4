/*
 * Gives DateLiteral the name THIS_YEAR, the constant YEAR and the numbers 0, 0, 1, 0.
 */
package LormeVel;

class ThisYearLiteral extends DateLiteral {
    public ThisYearLiteral(DataConnection connection) {
        super(connection, "THIS_YEAR", YEAR, 0, 0, 1, 0);
    }
}
