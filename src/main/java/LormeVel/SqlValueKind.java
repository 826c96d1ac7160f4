/*
 * The three kinds into which SqlValue.getKind sorts a value.
 */
package LormeVel;

public enum SqlValueKind {
    NULL, NUMBER, STRING
}
