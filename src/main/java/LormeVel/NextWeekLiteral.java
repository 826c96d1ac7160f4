/*
 * The NEXT_WEEK date literal for a connection, counted in WEEK units.
 */
package LormeVel;

class NextWeekLiteral extends DateLiteral {
    public NextWeekLiteral(DataConnection connection) {
        super(connection, "NEXT_WEEK", WEEK, 1, 0, 2, 0);
    }
}
