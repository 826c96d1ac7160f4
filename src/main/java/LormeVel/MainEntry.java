package LormeVel;

/**
 * A main (data) stream of a coder, by its index.
 */
class MainEntry {
    public final int index;

    public MainEntry(int index) {
        this.index = index;
    }
}
