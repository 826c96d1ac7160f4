package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.junit.jupiter.api.Test;

class CompressingOutputStreamTest {
    @Test
    void writesBzip2ThatReadsBackAndReportsCompressedChunks() throws Exception {
        String text = "Power BI over XMLA. ".repeat(200);
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        CompressingOutputStream out = new CompressingOutputStream(target, 9, seen::write);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.write('!');
        out.close();

        byte[] compressed = target.toByteArray();
        assertArrayEquals(compressed, seen.toByteArray());
        assertTrue(compressed.length < text.length());
        byte[] back = new BZip2CompressorInputStream(new ByteArrayInputStream(compressed)).readAllBytes();
        assertEquals(text + "!", new String(back, StandardCharsets.UTF_8));
    }
}
