package LormeVel;

/**
 * The kinds of literal text a statement holds.
 */
public enum LiteralType {
    DATETIME
}
