/*
 * The LAST_MONTH date literal for a connection, counted in MONTH units.
 */
package LormeVel;

class LastMonthLiteral extends DateLiteral {
    public LastMonthLiteral(DataConnection connection) {
        super(connection, "LAST_MONTH", MONTH, -1, 0, 0, 0);
    }
}
