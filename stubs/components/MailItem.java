/*
 * STAND-IN for the mail item of the IMAP mail component (see MailComponent): a message text,
 * or a record of a type and three fields.
 */
package LormeVel;

class MailItem {
    final String subject;
    final String text;

    public MailItem(String message) {
        this.subject = "";
        this.text = message;
    }

    public MailItem(int type, String info0, String info1, String info2) {
        this.subject = String.valueOf(type);
        this.text = info0 + "\t" + info1 + "\t" + info2;
    }
}
