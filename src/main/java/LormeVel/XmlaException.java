package LormeVel;

/**
 * A failed XMLA request: an HTTP error, a SOAP fault or an unreachable server.
 */
public class XmlaException extends Exception {
    public final int code;

    public XmlaException(int code, String message) {
        super(message);
        this.code = code;
    }
}
