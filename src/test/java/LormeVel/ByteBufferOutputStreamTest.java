package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import org.junit.jupiter.api.Test;

class ByteBufferOutputStreamTest {
    @Test
    void returnsWrittenBytesInOrderAndRefusesWriteAfterClose() throws IOException {
        ByteBufferOutputStream out = new ByteBufferOutputStream();
        out.write(1);
        byte[] block = new byte[200];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) i;
        }
        out.write(block, 10, 150);
        byte[] result = out.toByteArray();
        assertEquals(151, result.length);
        assertEquals(1, result[0]);
        assertEquals(10, result[1]);
        assertEquals((byte) 159, result[150]);

        out.close();
        assertThrows(IOException.class, () -> out.write(2));
        assertThrows(IOException.class, () -> out.write(block, 0, 1));
    }
}
