/*
 * The THIS_MONTH date literal, built by DateLiteral from MONTH and fixed arguments.
 */
package LormeVel;

class ThisMonthLiteral extends DateLiteral {
    public ThisMonthLiteral(DataConnection connection) {
        super(connection, "THIS_MONTH", MONTH, 0, 0, 1, 0);
    }
}
