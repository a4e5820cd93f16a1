package unnamed;

/**
 * Defines an object with a {@link androidx.lifecycle.Lifecycle}.
 */
public interface LifecycleProvider {

  /** Returns the lifecycle object of the provider. */
  androidx.lifecycle.Lifecycle getLifecycle();
}
