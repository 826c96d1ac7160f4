package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Bzip2ArchiveComponentTest {
    static final String TEXT = "profile data, ".repeat(100);
    private final List<String> events = new ArrayList<>();

    static byte[] compress(String text) throws Exception {
        ByteArrayOutputStream bz2 = new ByteArrayOutputStream();
        try (CompressingOutputStream out = new CompressingOutputStream(bz2, 9, null)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bz2.toByteArray();
    }

    private ExtractorEvents recorder(boolean skip) {
        ExtractorEvents record = EventRecorder.record(ExtractorEvents.class, events);
        return (ExtractorEvents) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ExtractorEvents.class}, (proxy, method, args) -> {
                    method.invoke(record, args);
                    if (skip && method.getName().equals("onEntryStart")) {
                        ((boolean[]) args[1])[0] = true;
                    }
                    return null;
                });
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (String event : events) {
            String name = event.substring(0, event.indexOf(' '));
            if (names.isEmpty() || !names.get(names.size() - 1).equals(name)) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    void extractsFromAFileAndFromAStream(@TempDir Path dir) throws Exception {
        File archive = dir.resolve("notes.txt.bz2").toFile();
        Files.write(archive.toPath(), compress(TEXT));
        Bzip2ArchiveComponent component = new Bzip2ArchiveComponent(recorder(false), null);
        component.setFolder(dir.resolve("out").toString());
        component.setArchiveFile(archive.getPath());
        component.execute();
        assertEquals(TEXT, Files.readString(dir.resolve("out").resolve("notes.txt")));
        assertEquals(List.of("onEntryStart", "onFileData", "onEntryEnd"), eventNames());

        Bzip2ArchiveComponent fromStream = new Bzip2ArchiveComponent(null, null);
        fromStream.setArchiveStream(new FileInputStream(archive));
        fromStream.setFolder(dir.resolve("stream").toString());
        fromStream.setDirectory("copy.txt");
        fromStream.execute();
        assertEquals(TEXT, Files.readString(dir.resolve("stream").resolve("copy.txt")));
    }

    @Test
    void skipsAnEntryAndRefusesAMissingArchive(@TempDir Path dir) throws Exception {
        Bzip2ArchiveComponent component = new Bzip2ArchiveComponent(recorder(true), null);
        component.setArchiveStream(new ByteArrayInputStream(compress(TEXT)));
        component.setFolder(dir.toString());
        component.setDirectory("skipped.txt");
        component.execute();
        assertFalse(dir.resolve("skipped.txt").toFile().exists());
        assertEquals(List.of("onEntryStart"), eventNames());

        ComponentException e = assertThrows(ComponentException.class, () -> new Bzip2ArchiveComponent(null, null).execute());
        assertEquals(119, e.getCode());
    }
}
