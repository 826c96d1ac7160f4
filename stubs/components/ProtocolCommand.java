/*
 * STAND-IN for the command of the line-protocol client (see ProtocolClient): a status, a text
 * and optional data.
 */
package LormeVel;

class ProtocolCommand {
    final int status;
    final String text;
    final String data;

    public ProtocolCommand(String command) {
        this(200, command, "", null);
    }

    public ProtocolCommand(int status, String msgCode, String msgText, String data) {
        this.status = status;
        this.text = msgText.isEmpty() ? msgCode : msgCode + " " + msgText;
        this.data = data;
    }
}
