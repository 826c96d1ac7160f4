/*
 * The NEXT_N_WEEKS date literal for a connection, counted in WEEK units.
 */
package LormeVel;

class NextWeeksLiteral extends DateLiteral {
    public NextWeeksLiteral(DataConnection connection) {
        super(connection, "NEXT_N_WEEKS", WEEK, 1, 0, 1, 1);
    }
}
