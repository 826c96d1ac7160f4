/*
 * Checks that PathTokenizer splits bracket and dot paths into tokens and returns null once none
 * remain.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PathTokenizerTest {
    private static List<String> tokens(String path) {
        PathTokenizer tokenizer = new PathTokenizer();
        tokenizer.setPath(path);
        List<String> result = new ArrayList<>();
        while (tokenizer.hasNext()) {
            result.add(tokenizer.next());
        }
        assertNull(tokenizer.next());
        return result;
    }

    @Test
    void splitsBracketAndDotPaths() {
        // Quoted bracket names lose their quotes and brackets, an index keeps its brackets, and a
        // double dot stays a token of its own.
        assertEquals(List.of("$", "store", "book", "[0]"), tokens("$['store']['book'][0]"));
        assertEquals(List.of("store", "book", "..", "author"), tokens("store.book..author"));
    }
}
