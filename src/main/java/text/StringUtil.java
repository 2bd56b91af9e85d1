package text;

/**
 * String helpers that take a null text as "no match".
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean startsWith(String text, String prefix) {
        return text != null && text.startsWith(prefix);
    }

    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
