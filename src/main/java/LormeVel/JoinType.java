/*
 * The kinds of join a JoinItem can carry: INNER, LEFT and CROSS.
 */
package LormeVel;

public enum JoinType {
    INNER, LEFT, CROSS
}
