/*
 * The LAST_N_MONTHS date literal for a connection, counted in MONTH units.
 */
package LormeVel;

class LastMonthsLiteral extends DateLiteral {
    public LastMonthsLiteral(DataConnection connection) {
        super(connection, "LAST_N_MONTHS", MONTH, 0, -1, 0, 0);
    }
}
