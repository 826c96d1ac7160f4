/*
 * The LAST_WEEK date literal for a connection, counted in WEEK units.
 */
package LormeVel;

class LastWeekLiteral extends DateLiteral {
    public LastWeekLiteral(DataConnection connection) {
        super(connection, "LAST_WEEK", WEEK, -1, 0, 0, 0);
    }
}
