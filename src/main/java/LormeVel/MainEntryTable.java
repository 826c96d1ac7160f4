package LormeVel;

import java.util.ArrayList;

/**
 * The main entries of a coder, by index.
 */
class MainEntryTable extends ArrayList<MainEntry> {
    public void setSize(int size) {
        clear();
        for (int i = 0; i < size; i++) {
            add(null);
        }
    }
}
