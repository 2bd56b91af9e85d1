package strings;

public final class PushPathUtil {

    private PushPathUtil() {
    }

    /** The package name with a suffix, e.g. the push broadcast's action. */
    public static String append(String packageName, String suffix) {
        return packageName + suffix;
    }
}
