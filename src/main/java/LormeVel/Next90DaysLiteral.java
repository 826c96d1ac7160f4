/*
 * The NEXT_90_DAYS date literal for a connection, counted in DAY units.
 */
package LormeVel;

class Next90DaysLiteral extends DateLiteral {
    public Next90DaysLiteral(DataConnection connection) {
        super(connection, "NEXT_90_DAYS", DAY, 1, 0, 91, 0);
    }
}
