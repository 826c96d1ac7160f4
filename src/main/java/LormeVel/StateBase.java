package LormeVel;

/**
 * A state that can be reset to its start.
 */
abstract class StateBase {
    public abstract void reset();
}
