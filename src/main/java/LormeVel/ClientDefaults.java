package LormeVel;

/**
 * The defaults of the driver's requests to the Power BI service: primary for OAuth, secondary
 * for HTTP.
 */
final class ClientDefaults {
    public static final ParamSet primary = new ParamSet();
    public static final ParamSet secondary = new ParamSet();

    static {
        primary.set("granttype", "CODE");
        primary.set("oauthversion", "2.0");
        secondary.set("timeout", "60");
    }

    private ClientDefaults() {
    }
}
