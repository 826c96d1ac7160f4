package LormeVel;

import java.util.ArrayList;

/**
 * A list of the items of a state.
 */
class ItemList extends ArrayList<Object> {
}
