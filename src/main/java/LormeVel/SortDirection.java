/*
 * Two sort orders, ascending and descending, as the constants name them.
 */
package LormeVel;

public enum SortDirection {
    Asc, Desc
}
