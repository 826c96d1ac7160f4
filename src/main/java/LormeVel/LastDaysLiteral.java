/*
 * The LAST_N_DAYS date literal for a connection, counted in DAY units.
 */
package LormeVel;

class LastDaysLiteral extends DateLiteral {
    public LastDaysLiteral(DataConnection connection) {
        super(connection, "LAST_N_DAYS", DAY, 0, -1, 0, 0);
    }
}
