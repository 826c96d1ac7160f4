package LormeVel;

/**
 * A statement ready to run; getSelect gives its SELECT, or null when it is none.
 */
public interface ParsedQuery {
    SelectStatement getSelect();
}
