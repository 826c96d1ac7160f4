/*
 * The NEXT_QUARTER date literal for a connection, counted in QUARTER units.
 */
package LormeVel;

class NextQuarterLiteral extends DateLiteral {
    public NextQuarterLiteral(DataConnection connection) {
        super(connection, "NEXT_QUARTER", QUARTER, 1, 0, 2, 0);
    }
}
