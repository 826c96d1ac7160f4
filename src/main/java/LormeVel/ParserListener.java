package LormeVel;

/**
 * Gets the parser events that a {@link ForwardingListener} forwards.
 */
public interface ParserListener extends ParserEvents {
}
