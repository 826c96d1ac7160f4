package LormeVel;

/**
 * Told of each chunk of bytes that passes a stream.
 */
interface ChunkListener {
    void writeChunk(byte[] chunk, int start, int length);
}
