package LormeVel;

/**
 * The date and time patterns of a connection (java.time patterns): pattern for a date and time,
 * datePattern and timePattern as further forms a date and time may be written in (or null).
 */
public class FormatOptions {
    public String pattern = "yyyy-MM-dd HH:mm:ss";
    public String datePattern;
    public String timePattern;
}
