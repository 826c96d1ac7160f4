package LormeVel;

import java.util.ArrayList;

/**
 * The columns of a table, in order.
 */
public class ColumnMetadataList extends ArrayList<ColumnMetadata> {
}
