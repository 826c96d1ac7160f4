/*
 * The THIS_QUARTER date literal, built by DateLiteral from QUARTER and fixed arguments.
 */
package LormeVel;

class ThisQuarterLiteral extends DateLiteral {
    public ThisQuarterLiteral(DataConnection connection) {
        super(connection, "THIS_QUARTER", QUARTER, 0, 0, 1, 0);
    }
}
