/*
 * The LAST_90_DAYS date literal for a connection, counted in DAY units.
 */
package LormeVel;

class Last90DaysLiteral extends DateLiteral {
    public Last90DaysLiteral(DataConnection connection) {
        super(connection, "LAST_90_DAYS", DAY, -90, 0, 0, 0);
    }
}
