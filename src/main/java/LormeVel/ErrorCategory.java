package LormeVel;

/**
 * The area of the driver an error comes from.
 */
public enum ErrorCategory {
    DATA_SOURCE, SQL, STMT, METADATA, CORE
}
