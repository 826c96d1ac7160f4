package LormeVel;

/**
 * Gets the mail events that a {@link ForwardingLogger} forwards.
 */
public interface MailListener extends MailEvents {
}
