package LormeVel;

/**
 * Gets the XMLA events that an {@link XmlaClient} forwards.
 */
public interface XmlaListener extends XmlaEvents {
}
