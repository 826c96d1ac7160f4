/*
 * The NEXT_N_QUARTERS date literal for a connection, counted in QUARTER units.
 */
package LormeVel;

class NextQuartersLiteral extends DateLiteral {
    public NextQuartersLiteral(DataConnection connection) {
        super(connection, "NEXT_N_QUARTERS", QUARTER, 1, 0, 1, 1);
    }
}
