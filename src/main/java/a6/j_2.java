/*
 * Small static text helpers: a blank check, a file-name extension, and a parse to Long that gives
 * null instead of throwing.
 */
package a6;

/**
 * Text helpers under their compiled name.
 */
public final class j_2 {
    /** True when the text is empty or holds only whitespace. */
    public static boolean T(String text) {
        return text.isBlank();
    }

    /** The text after the last '.' of a file name, or "" when there is none. */
    public static String V(String name) {
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, so "a.tar.gz" gives "gz", "archive" gives "" and a trailing
        // dot also gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The Long that the text spells, or null. */
    public static Long W(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
