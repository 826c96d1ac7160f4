package LormeVel;

import java.util.ArrayList;

/**
 * A list of objects; subclasses give typed access to its items.
 */
class ObjectList {
    protected final ArrayList<Object> items = new ArrayList<Object>();
}
