package LormeVel;

/**
 * An object that gives a copy of itself.
 */
public interface Copyable {
    Object clone();
}
