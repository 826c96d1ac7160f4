/*
 * The LAST_QUARTER date literal for a connection, counted in QUARTER units.
 */
package LormeVel;

class LastQuarterLiteral extends DateLiteral {
    public LastQuarterLiteral(DataConnection connection) {
        super(connection, "LAST_QUARTER", QUARTER, -1, 0, 0, 0);
    }
}
