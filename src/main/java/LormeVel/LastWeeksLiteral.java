/*
 * The LAST_N_WEEKS date literal for a connection, counted in WEEK units.
 */
package LormeVel;

class LastWeeksLiteral extends DateLiteral {
    public LastWeeksLiteral(DataConnection connection) {
        super(connection, "LAST_N_WEEKS", WEEK, 0, -1, 0, 0);
    }
}
