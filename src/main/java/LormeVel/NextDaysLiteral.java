/*
 * The NEXT_N_DAYS date literal for a connection, counted in DAY units.
 */
package LormeVel;

class NextDaysLiteral extends DateLiteral {
    public NextDaysLiteral(DataConnection connection) {
        super(connection, "NEXT_N_DAYS", DAY, 1, 0, 1, 1);
    }
}
