package runtime;

/**
 * The log tag of a class: its simple name.
 */
public final class ClassTagUtil {

    private final Class<?> type;

    private ClassTagUtil(Class<?> type) {
        this.type = type;
    }

    public static ClassTagUtil of(Class<?> type) {
        return new ClassTagUtil(type);
    }

    public String tag() {
        return type.getSimpleName();
    }
}
