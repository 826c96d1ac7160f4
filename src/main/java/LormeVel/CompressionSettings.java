package LormeVel;

/**
 * The settings of a {@link CompressorStream}: the bzip2 block size (1 to 9, in 100k units)
 * and the listener that gets the data to compress.
 */
class CompressionSettings {
    private final int blockSize;
    private ChunkListener listener;

    public CompressionSettings(int blockSize) {
        this.blockSize = blockSize;
    }

    public int getBlockSize() {
        return this.blockSize;
    }

    public ChunkListener getListener() {
        return this.listener;
    }

    public void setListener(ChunkListener listener) {
        this.listener = listener;
    }
}
