/*
 * The THIS_WEEK date literal, built by DateLiteral from WEEK and fixed arguments.
 */
package LormeVel;

class ThisWeekLiteral extends DateLiteral {
    public ThisWeekLiteral(DataConnection connection) {
        super(connection, "THIS_WEEK", WEEK, 0, 0, 1, 0);
    }
}
