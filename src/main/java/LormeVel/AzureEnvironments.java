package LormeVel;

/**
 * The Azure clouds a connection can name.
 */
final class AzureEnvironments {
    private static final String[] NAMES = {"GLOBAL", "USGOVT", "USGOVTHIGH", "USGOVTDOD", "CHINA"};

    private AzureEnvironments() {
    }

    /**
     * The cloud's name in capitals; GLOBAL when it is not set or not one of them.
     */
    public static String normalize(String environment) {
        for (String name : NAMES) {
            if (name.equalsIgnoreCase(environment)) {
                return name;
            }
        }
        return "GLOBAL";
    }
}
