package androidx.databinding;

/**
 * The binding component type that the data binding compiler would generate. The app has no
 * custom binding adapters that need instances, so it is empty.
 */
public interface DataBindingComponent {
}
