package androidx.databinding;

/**
 * The app's binding component, as the binding compiler makes it: it lists the instance binding
 * adapters, and the app's layouts use none.
 */
public interface DataBindingComponent {
}
