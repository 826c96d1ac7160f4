/*
 * Writes repeated text through CompressingOutputStream and checks three things: the callback saw
 * exactly the bytes that reached the target, the output is smaller than the input, and
 * Bzip2ArchiveComponent decodes it back to the input. A second stream writes to a sink that fails
 * after four bytes, to check how write and close report that failure and that the sink still gets
 * closed.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import org.junit.jupiter.api.Test;

class CompressingOutputStreamTest {
    @Test
    void writesBzip2ThatReadsBackAndReportsCompressedChunks() throws Exception {
        String text = "Power BI over XMLA. ".repeat(200);
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // seen::write gets each chunk as it goes to target, so after close both buffers must hold
        // the same bytes.
        CompressingOutputStream out = new CompressingOutputStream(target, 9, seen::write);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        // The single-byte write must follow the array's bytes, so decoding gives the text plus
        // "!".
        out.write('!');
        out.close();

        byte[] compressed = target.toByteArray();
        assertArrayEquals(compressed, seen.toByteArray());
        assertTrue(compressed.length < text.length());
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        Bzip2ArchiveComponent reader = new Bzip2ArchiveComponent(new ExtractorEvents() {
            public void onFileData(byte[] buffer, String fileName, long fileSize, int updateFlags) {
                back.writeBytes(buffer);
            }

            public void onExtractError(String message, int errCode, int ctx, String fileName, boolean[] ref) {
                fail(message);
            }

            public void onFileNames(String[] fileNames, boolean[] ref) {
            }

            public void onEntryStart(int fileIndex, boolean[] ref) {
            }

            public void onEntryEnd(int fileIndex) {
            }
        }, null);
        // With WriteToProgressEvent set, decoded data comes through onFileData, which appends it
        // to back.
        reader.config("WriteToProgressEvent=true");
        reader.setArchiveStream(new ByteArrayInputStream(compressed));
        reader.execute();
        assertEquals(text + "!", back.toString(StandardCharsets.UTF_8));

        boolean[] closed = {false};
        OutputStream full = new OutputStream() {
            private int room = 4;

            public void close() {
                closed[0] = true;
            }

            public void write(int b) throws IOException {
                if (room-- <= 0) {
                    throw new IOException("Disk full");
                }
            }
        };
        CompressingOutputStream failing = new CompressingOutputStream(full, 1, null);
        // Random bytes from a fixed seed hardly compress, so the output overruns the sink's four
        // bytes while write is still running.
        byte[] noise = new byte[200000];
        new Random(7).nextBytes(noise);
        // The sink's IOException leaves write wrapped in UncheckedIOException; close then throws
        // an IOException and still closes the sink.
        assertEquals("Disk full", assertThrows(UncheckedIOException.class, () -> failing.write(noise)).getCause().getMessage());
        assertThrows(IOException.class, failing::close);
        assertTrue(closed[0]);
    }
}
