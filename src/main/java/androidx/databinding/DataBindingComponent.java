package androidx.databinding;

/**
 * The app's binding component type that the data-binding runtime names (written by hand: the
 * data-binding compiler does not run here; the app has no binding adapters).
 */
public interface DataBindingComponent {
}
