package LormeVel;

import java.util.ArrayList;

/**
 * The aux entries of a coder, by index.
 */
class AuxEntryTable extends ArrayList<AuxEntry> {
    public void setSize(int size) {
        clear();
        for (int i = 0; i < size; i++) {
            add(null);
        }
    }
}
