package LormeVel;

/**
 * Gets the protocol events that a {@link DelegatingProtocolHandler} forwards.
 */
public interface ClientListener extends ProtocolEventHandler {
}
