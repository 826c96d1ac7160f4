/*
 * The NEXT_MONTH date literal for a connection, counted in MONTH units.
 */
package LormeVel;

class NextMonthLiteral extends DateLiteral {
    public NextMonthLiteral(DataConnection connection) {
        super(connection, "NEXT_MONTH", MONTH, 1, 0, 2, 0);
    }
}
