/*
 * The LAST_N_QUARTERS date literal for a connection, counted in QUARTER units.
 */
package LormeVel;

class LastQuartersLiteral extends DateLiteral {
    public LastQuartersLiteral(DataConnection connection) {
        super(connection, "LAST_N_QUARTERS", QUARTER, 0, -1, 0, 0);
    }
}
