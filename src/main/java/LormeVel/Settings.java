package LormeVel;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared string and value helpers of the driver.
 */
final class Settings {
    private Settings() {
    }

    /**
     * Returns the characters of a string from start (inclusive) to end (exclusive).
     */
    public static String substring(String s, int start, int end) {
        return s.substring(start, end);
    }

    /**
     * Returns the characters of a string from start to its end.
     */
    public static String substring(String s, int start) {
        return s.substring(start);
    }

    /**
     * Replaces each {n} in a pattern with the n-th argument; quotes stay as they are.
     */
    public static String format(String pattern, Object[] args) {
        String result = pattern;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /**
     * Reads ("Name") or sets ("Name=Value") a setting of a component's settings; names are
     * matched without regard to case. Gives the value read, "" after a set, and null when the
     * item has no name.
     */
    public static String configure(Map<String, String> settings, String item) {
        int eq = item.indexOf('=');
        String name = (eq < 0 ? item : item.substring(0, eq)).trim();
        if (name.isEmpty()) {
            return null;
        }
        if (eq >= 0) {
            settings.put(name, item.substring(eq + 1));
            return "";
        }
        String value = settings.get(name);
        return value == null ? "" : value;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) {
            return false;
        }
        return ignoreCase ? s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : s.contains(part);
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static String decode(byte[] bytes, String charset) {
        return new String(bytes, Charset.forName(charset));
    }

    /**
     * Splits "a=1&b=2" into names and values: separators[0] parts the pairs, and a pair is split
     * at the first maxSplits matches of separators[1] (a pair without one is a name with an empty
     * value). Empty pairs are skipped when skipEmpty is set. A pair with no name is refused.
     */
    public static void splitPairs(String text, List<String> names, List<String> values, int maxSplits,
            String[] separators, boolean skipEmpty) throws QueryException {
        for (String pair : text.split(Pattern.quote(separators[0]), -1)) {
            if (pair.length() == 0 && skipEmpty) {
                continue;
            }
            String[] parts = pair.split(Pattern.quote(separators[1]), maxSplits + 1);
            if (parts[0].length() == 0) {
                throw ExceptionFactory.formatError("The pair [{0}] has no name.", pair);
            }
            names.add(parts[0]);
            values.add(parts.length > 1 ? parts[parts.length - 1] : "");
        }
    }

    public static String urlDecode(String value) throws QueryException {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw ExceptionFactory.formatError("The value [{0}] is not URL-encoded: {1}", value, e.getMessage());
        }
    }

    /**
     * Undoes the second URL encoding that a redirect through the driver's callback service adds.
     */
    public static String unescapeRedirect(String value) throws QueryException {
        return urlDecode(value);
    }

    /**
     * Makes a Blowfish key of the given bytes.
     */
    public static SecretKeySpec toKey(byte[] bytes) {
        return new SecretKeySpec(bytes, "Blowfish");
    }

    public static String firstNonEmpty(String first, String second) {
        return isNullOrEmpty(first) ? second : first;
    }

    /**
     * The number in a string; the default for null or an empty string. Other text is refused
     * with NumberFormatException.
     */
    public static double toDouble(String value, double defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : Double.parseDouble(value.trim());
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return startsWith(s, prefix, true);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return s != null && s.length() >= suffix.length()
                && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * The parts of a string between separators, trimmed.
     */
    public static String[] split(String s, String separator) {
        String[] parts = s.split(Pattern.quote(separator), -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * The folder part of a path ("META-INF" of "META-INF/MANIFEST.MF"); "" for a plain name.
     */
    public static String getDirectoryName(String path) {
        int last = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return last < 0 ? "" : path.substring(0, last);
    }

    public static String combinePath(String folder, String name) {
        return new File(folder, name).getPath();
    }

    public static boolean fileExists(String path) {
        return new File(path).isFile();
    }

    public static void deleteFile(String path) throws IOException {
        Files.deleteIfExists(new File(path).toPath());
    }

    public static byte[] getBytes(String s, String charset) {
        return s.getBytes(Charset.forName(charset));
    }

    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static boolean toBoolean(String value, boolean defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : "true".equalsIgnoreCase(value.trim());
    }

    /**
     * Whether a catalog ("Workspace_Dataset") belongs to a workspace: it is the workspace's name
     * or starts with it and "_".
     */
    public static boolean matches(String catalog, String workspace, boolean ignoreCase) {
        return catalog != null && workspace != null && (catalog.regionMatches(ignoreCase, 0, workspace, 0, workspace.length())
                && (catalog.length() == workspace.length() || catalog.charAt(workspace.length()) == '_'));
    }

    /**
     * Copies the values of one set into another; with skipExisting, values already there stay.
     */
    public static void copyParams(ParamSet from, ParamSet to, boolean skipExisting) {
        for (Map.Entry<String, String> entry : from.entrySet()) {
            if (!skipExisting || !to.containsKey(entry.getKey())) {
                to.set(entry.getKey(), entry.getValue());
            }
        }
    }

    public static String[] keysToArray(Map<String, ?> map) {
        return map.keySet().toArray(new String[0]);
    }

    /**
     * The text escaped for a JSON string; with asciiOnly, characters past ASCII as \\uXXXX too.
     */
    public static String escape(String text, boolean asciiOnly) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20 || (asciiOnly && c > 0x7E)) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }
}
